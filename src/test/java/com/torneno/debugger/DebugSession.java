/*
 * A test harness that drives a real debugger over a loopback socket. The constructor finds a free
 * port, builds the service through SailDebuggerConfig and connects a client, and a background
 * reader pushes that client's responses into a queue. Tests send commands, take responses with
 * next, and evaluate the host sample on pooled threads through startCycle or run. sync sends a
 * frame-0 stack frame request and waits for its answer, so a test goes on only after the debugger
 * has replied.
 */
package com.torneno.debugger;

import com.appian.intellij.sail.debugger.data.SailBreakpoint;
import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;
import com.appian.intellij.sail.debugger.io.command.BreakpointCommand;
import com.appian.intellij.sail.debugger.io.command.GetStackFrameCommand;
import com.appian.intellij.sail.debugger.io.command.ResumeCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommand;
import com.appian.intellij.sail.debugger.io.response.BreakpointReachedResponse;
import com.appian.intellij.sail.debugger.io.response.GetStackFrameResponse;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.appian.intellij.sail.debugger.io.response.StepResponse;
import com.appian.intellij.sail.debugger.io.transport.DebuggerMessageTransporter;
import com.torneno.core.example.HostExample;
import com.torneno.core.expr.ExpressionEvaluator;
import com.torneno.core.expr.portable.Value;
import com.torneno.debugger.action.DebuggerAction;
import com.torneno.debugger.action.DebuggerAllowedActions;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The debugger as the host example starts it, on a free loopback port, with a client connected
 * and the sample evaluated on other threads.
 */
class DebugSession implements AutoCloseable {
    /**
     * Both actions are allowed, and the run overload without its own set uses this one.
     */
    static final DebuggerAllowedActions ALL_ACTIONS =
            new DebuggerAllowedActions(DebuggerAction.BREAKPOINT, DebuggerAction.STEP);

    private final int port;
    final DebuggerService debuggerService;
    /**
     * A cached pool, so the endless reader task and each evaluation cycle get their own threads.
     */
    private final ExecutorService host = Executors.newCachedThreadPool();
    /**
     * Filled by the reader task and drained by next and run. The queue has no set capacity, so add
     * does not block the reader.
     */
    private final BlockingQueue<SailDebuggerResponse> responses = new LinkedBlockingQueue<>();
    /**
     * connect replaces this when it is null or closed, so disconnect followed by connect opens a
     * fresh connection.
     */
    private Socket socket;
    private DebuggerMessageTransporter<SailDebuggerCommand, SailDebuggerResponse> client;

    DebugSession() throws Exception {
        this(new ExpressionEvaluator());
    }

    DebugSession(DebuggerEvaluator evaluator) throws Exception {
        // Port 0 makes the system pick a free loopback port. The probe socket is closed at once so
        // the debugger can bind that number.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // The empty braces make an anonymous subclass of ServerSailDebugSocket.
        debuggerService = SailDebuggerConfig.createDebuggerService(evaluator, new ServerSailDebugSocket(port) {
        });
        // Connecting here, whose sync consumes the first frame answer, means every session starts
        // with a client and an empty response queue.
        connect();
    }

    /**
     * Connects a new client and returns the answer to its first command, for frame 0.
     */
    GetStackFrameResponse connect() throws Exception {
        // Retries up to 100 times, 50 ms apart, because the debugger's server thread may not be
        // listening yet. Once tries reaches 100 the assertion fails the test.
        for (int tries = 0; socket == null || socket.isClosed(); tries++) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException e) {
                assertTrue(tries < 100, "the debugger does not listen");
                Thread.sleep(50);
            }
        }
        client = new DebuggerMessageTransporter<>(socket);
        // The transporter is copied into a local so the task keeps reading this connection even
        // after a later connect replaces client.
        DebuggerMessageTransporter<SailDebuggerCommand, SailDebuggerResponse> reader = client;
        // This runs as a Callable because read throws a checked exception. When read throws, the
        // task ends and the exception is held in the ignored Future.
        host.submit(() -> {
            while (true) {
                responses.add(reader.read());
            }
        });
        // The first command on a new connection is a frame-0 request, and its answer is returned
        // to the caller.
        return sync();
    }

    void disconnect() throws IOException {
        socket.close();
    }

    /**
     * The raw cast lets tests write any object, such as the plain string the connection test sends
     * to get an error log.
     */
    void send(Object message) throws IOException {
        ((DebuggerMessageTransporter) client).write(message);
    }

    <T extends SailDebuggerResponse> T next(Class<T> type) throws InterruptedException {
        // Waits up to five seconds. A missing response fails the assertion, and a response of
        // another type makes cast throw ClassCastException.
        SailDebuggerResponse response = responses.poll(5, TimeUnit.SECONDS);
        assertNotNull(response, "no response");
        return type.cast(response);
    }

    /**
     * Sets the breakpoints and waits until the debugger holds them.
     */
    void setBreakpoints(SailBreakpoint.Builder... breakpoints) throws Exception {
        // All builders are built into one command, so this set replaces whatever breakpoints were
        // sent before. With no arguments it sends an empty list.
        send(new BreakpointCommand(Arrays.stream(breakpoints).map(SailBreakpoint.Builder::build)
                .collect(Collectors.toCollection(ArrayList::new))));
        sync();
    }

    static SailBreakpoint.Builder breakpoint(String ruleName, int line) {
        // suspend(true) makes a pausing breakpoint; tests chain suspend(false), logExpr or
        // conditionExpr onto the returned builder.
        return SailBreakpoint.builder().ruleName(ruleName).sailLineNumber(line).suspend(true);
    }

    Future<Value<?>> startCycle(DebuggerAllowedActions allowedActions) {
        HostExample example = new HostExample(debuggerService, allowedActions);
        // Each cycle builds a fresh HostExample on the shared service and runs it on a pool
        // thread. The Future gives the sample's value or its failure.
        return host.submit(example::runCycle);
    }

    List<String> run(SailDebuggerCommand... commands) throws Exception {
        return run(ALL_ACTIONS, commands);
    }

    /**
     * Evaluates the sample once and describes each stop and log; at each stop it sends the next
     * command, or resume once they are used up.
     */
    List<String> run(DebuggerAllowedActions allowedActions, SailDebuggerCommand... commands) throws Exception {
        Future<Value<?>> cycle = startCycle(allowedActions);
        Iterator<SailDebuggerCommand> next = List.of(commands).iterator();
        List<String> stops = new ArrayList<>();
        // Polls every 20 ms until the cycle ends, so a cycle that never pauses leaves the loop
        // with no stops.
        while (!cycle.isDone()) {
            SailDebuggerResponse response = responses.poll(20, TimeUnit.MILLISECONDS);
            if (response != null) {
                stops.add(describe(response));
                // Only a pausing breakpoint or a step waits for a command; a log report gets none
                // because the evaluation goes on. For example, with (into, into) the break takes
                // the first into, the first step takes the second, and the next step gets a
                // resume.
                if (!(response instanceof BreakpointReachedResponse reached) || reached.isSuspend()) {
                    send(next.hasNext() ? next.next() : new ResumeCommand());
                }
            }
            // A run that reaches ten stops fails, which ends a cycle that keeps pausing.
            assertTrue(stops.size() < 10, "does not finish: " + stops);
        }
        // get rethrows any failure of the evaluation as an ExecutionException.
        cycle.get();
        // Responses still queued when the cycle ended, such as late log reports, are collected up
        // to the answer to this frame request.
        send(new GetStackFrameCommand(0, 0));
        for (SailDebuggerResponse last = next(SailDebuggerResponse.class); !(last instanceof GetStackFrameResponse);
             last = next(SailDebuggerResponse.class)) {
            stops.add(describe(last));
        }
        return stops;
    }

    GetStackFrameResponse sync() throws Exception {
        send(new GetStackFrameCommand(0, 0));
        return next(GetStackFrameResponse.class);
    }

    /**
     * For example "break innerRule 3, outerRule 5: ann": the kind, the frames and the log text.
     */
    static String describe(SailDebuggerResponse response) {
        if (response instanceof StepResponse step) {
            return "step" + where(step.getStackFrames());
        }
        // Any response that is not a step is cast as a breakpoint report, so other kinds throw
        // ClassCastException.
        BreakpointReachedResponse reached = (BreakpointReachedResponse) response;
        // A report without frames gives just "log: ann". The part after the colon is left out when
        // there is no log result.
        return (reached.isSuspend() ? "break" : "log") + where(reached.getStackFrames())
                + (reached.getEvaluatedLogExpr() == null ? "" : ": " + reached.getEvaluatedLogExpr());
    }

    private static String where(List<SailStackFrameDescriptor> frames) {
        // Each frame adds a leading space and frames are joined by commas, innermost first, as in
        // " innerRule 3, outerRule 5".
        return frames.stream().map(frame -> " " + frame.getRuleName() + " " + frame.getSailLineNumber())
                .collect(Collectors.joining(","));
    }

    @Override
    public void close() throws IOException {
        // Closing the socket ends this connection. shutdownNow then interrupts the reader and any
        // cycle still running.
        socket.close();
        host.shutdownNow();
    }
}
