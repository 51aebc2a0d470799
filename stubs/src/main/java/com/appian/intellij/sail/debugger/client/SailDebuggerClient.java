// Stand-in for the IDE debugger client (stubs/): sends the commands typed on standard input and prints each response.
package com.appian.intellij.sail.debugger.client;

import com.appian.intellij.sail.debugger.data.SailBreakpoint;
import com.appian.intellij.sail.debugger.io.command.BreakpointCommand;
import com.appian.intellij.sail.debugger.io.command.ExpressionEvaluationCommand;
import com.appian.intellij.sail.debugger.io.command.ForceStepIntoCommand;
import com.appian.intellij.sail.debugger.io.command.GetStackFrameCommand;
import com.appian.intellij.sail.debugger.io.command.ResumeCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommand;
import com.appian.intellij.sail.debugger.io.command.StepIntoCommand;
import com.appian.intellij.sail.debugger.io.command.StepOutCommand;
import com.appian.intellij.sail.debugger.io.command.StepOverCommand;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.appian.intellij.sail.debugger.io.transport.DebuggerMessageTransporter;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Connects to the debugger on the loopback port 62014, or the port given as the argument.
 */
public class SailDebuggerClient {
    private static final String USAGE = "Commands: break RULE LINE [CONDITION] | log RULE LINE EXPRESSION | clear"
            + " | resume | over | into | out | force | frame INDEX | eval INDEX EXPRESSION";

    private final ArrayList<SailBreakpoint> breakpoints = new ArrayList<>();
    private long transactionId;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 62014;
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        DebuggerMessageTransporter<SailDebuggerCommand, SailDebuggerResponse> transporter =
                new DebuggerMessageTransporter<>(socket);
        Thread printer = new Thread(() -> printResponses(transporter));
        printer.setDaemon(true);
        printer.start();

        SailDebuggerClient client = new SailDebuggerClient();
        System.out.println(USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            SailDebuggerCommand command = client.toCommand(line);
            if (command == null) {
                System.out.println(USAGE);
            } else {
                transporter.write(command);
            }
        }
        socket.close();
    }

    private static void printResponses(DebuggerMessageTransporter<SailDebuggerCommand, SailDebuggerResponse> transporter) {
        Gson gson = new Gson();
        try {
            while (true) {
                SailDebuggerResponse response = transporter.read();
                System.out.println(response.getClass().getSimpleName() + " " + gson.toJson(response));
            }
        } catch (IOException e) {
            System.out.println("Connection closed");
            System.exit(0);
        }
    }

    /**
     * The command a line asks for, or null when the line is not a command.
     */
    private SailDebuggerCommand toCommand(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "break": {
                    String[] rest = words[2].split("\\s+", 2);
                    return setBreakpoint(words[1], Integer.parseInt(rest[0]), true, null, rest.length > 1 ? rest[1] : null);
                }
                case "log": {
                    String[] rest = words[2].split("\\s+", 2);
                    return setBreakpoint(words[1], Integer.parseInt(rest[0]), false, rest[1], null);
                }
                case "clear":
                    breakpoints.clear();
                    return new BreakpointCommand(new ArrayList<>(breakpoints));
                case "resume":
                    return new ResumeCommand();
                case "over":
                    return new StepOverCommand();
                case "into":
                    return new StepIntoCommand();
                case "out":
                    return new StepOutCommand();
                case "force":
                    return new ForceStepIntoCommand();
                case "frame":
                    return new GetStackFrameCommand(Integer.parseInt(words[1]), ++transactionId);
                case "eval":
                    return new ExpressionEvaluationCommand(words[2], Integer.parseInt(words[1]), ++transactionId);
                default:
                    return null;
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Adds the breakpoint, replacing one at the same rule and line, and sends the whole list.
     */
    private SailDebuggerCommand setBreakpoint(String ruleName, int line, boolean suspend, String logExpr, String conditionExpr) {
        SailBreakpoint breakpoint = SailBreakpoint.builder()
                .filePath(ruleName)
                .lineNumber(line)
                .ruleName(ruleName)
                .sailLineNumber(line)
                .suspend(suspend)
                .logExpr(logExpr)
                .conditionExpr(conditionExpr)
                .build();
        breakpoints.remove(breakpoint);
        breakpoints.add(breakpoint);
        return new BreakpointCommand(new ArrayList<>(breakpoints));
    }
}
