/*
 * Runs a daemon thread that waits for a SAIL debugger client, reads its commands one at a time,
 * passes each to CommandHandlerDelegate and sends back any response.
 * checkForAndExecuteDebuggerActions runs on the caller's thread instead and shares the same
 * ServerSailDebugSocket. It either sends an action response or hands the send to SuspendService to
 * pause. DebuggerStateService is reset whenever a connection drops or the thread ends.
 */
package com.torneno.debugger;

import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommand;
import com.appian.intellij.sail.debugger.io.response.LogMessageResponse;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.debugger.action.DebuggerActionResponse;
import com.torneno.debugger.action.DebuggerAllowedActions;
import com.torneno.debugger.action.handlers.ActionHandlerDelegate;
import com.torneno.debugger.command.handlers.CommandHandlerDelegate;
import com.torneno.debugger.services.DebuggerStateService;
import com.torneno.debugger.services.SuspendService;

import java.io.EOFException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.SocketException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread for polling commands received from the debugging client.
 */
public final class ServerSailDebugThread extends Thread implements DebuggerService {

    private final static Logger LOG = LoggerFactory.getLogger(ServerSailDebugThread.class);

    private final CommandHandlerDelegate commandHandlerDelegate;
    private final ActionHandlerDelegate actionHandlerDelegate;
    private final ServerSailDebugSocket serverSailDebugSocket;
    private final DebuggerStateService debuggerState;
    private final SuspendService suspendService;

    public ServerSailDebugThread(ActionHandlerDelegate actionHandlerDelegate,
                                 CommandHandlerDelegate commandHandlerDelegate,
                                 ServerSailDebugSocket serverSailDebugSocket,
                                 DebuggerStateService debuggerState,
                                 SuspendService suspendService) {
        this.actionHandlerDelegate = actionHandlerDelegate;
        this.commandHandlerDelegate = commandHandlerDelegate;
        this.serverSailDebugSocket = serverSailDebugSocket;
        this.debuggerState = debuggerState;
        this.suspendService = suspendService;

        // setDaemon must come before start, since Thread throws IllegalThreadStateException once
        // the thread is alive.
        setDaemon(true); // daemon so this thread doesn't block JVM shutdown
        // Called last, after all fields are assigned, so run never sees an unset field.
        this.start();
    }

    @Override
    public void run() {
        try {
            // Blocks until the first client connects; an IOException while creating the server
            // socket ends the thread through the Throwable handler.
            serverSailDebugSocket.init();

            while (true) {
                try {
                    SailDebuggerCommand command = serverSailDebugSocket.waitForDebuggerCommand();
                    LOG.debug("New Command Received: {}", command);
                    Optional<SailDebuggerResponse> response = commandHandlerDelegate.handle(command);
                    response.ifPresent(serverSailDebugSocket::sendDebuggerResponse);
                } catch (EOFException e) {
                    // EOF means the client closed the stream; state is cleared so nothing from the
                    // old session carries into the next one.
                    debuggerState.reset();
                    LOG.info("Connection closed.");
                    serverSailDebugSocket.resetConnection();
                } catch (SocketException | StreamCorruptedException e) {
                    // Error during read/write to socket
                    debuggerState.reset();
                    LOG.error("Error during read/write to socket", e);
                    // resetConnection blocks until another client connects, and then this same
                    // loop serves it.
                    serverSailDebugSocket.resetConnection();
                } catch (ClassCastException | IllegalArgumentException | IOException e) {
                    // This handler keeps the connection and reports the error to the client as a
                    // log message; its catch must stay after the ones above, since EOFException,
                    // SocketException and StreamCorruptedException are IOExceptions.
                    LOG.error("Exception while processing incoming message", e);
                    serverSailDebugSocket.sendDebuggerResponse(new LogMessageResponse("Server threw an exception while trying to process a command: " + e.toString()));
                }
            }
        } catch (Throwable t) {
            // Any other throwable stops the loop for good; finally closes the client socket and
            // resets state, and no new client is accepted.
            LOG.error("Exception in SAIL debugging thread. Halting debugging.", t);
        } finally {
            serverSailDebugSocket.releaseSocket();
            debuggerState.reset();
        }
    }

    /**
     * Kicks off any debugger actions for the current evaluation point, if a debugger is connected.
     *
     * @param tree                Current Tree
     * @param scriptContext       Current Expression Script Context
     * @param evalPath            Current EvalPath
     * @param allowedActions      allowed actions for SAIL eval, e.g. types of breakpoints that will trigger suspension
     */
    @Override
    public void checkForAndExecuteDebuggerActions(final Tree tree,
                                                  final AppianScriptContext scriptContext,
                                                  final EvalPath evalPath,
                                                  final DebuggerAllowedActions allowedActions) {
        // With no client attached the delegate is never asked, so no breakpoint or step is checked
        // and evaluation never pauses.
        if (serverSailDebugSocket.isConnected()) {
            final Optional<DebuggerActionResponse> maybeResponse = actionHandlerDelegate.handle(tree, scriptContext, evalPath, allowedActions);
            maybeResponse.ifPresent(r -> {
                if (r.isSuspend()) {
                    // The send is passed as a Runnable so SuspendService controls whether and when
                    // it runs as it suspends the caller; non-suspending responses, such as
                    // log-only breakpoints, are sent and evaluation continues.
                    suspendService.runAndSuspendIfNotSuspended(() -> serverSailDebugSocket.sendDebuggerResponse(r.getSailDebuggerResponse()), scriptContext, evalPath);
                } else {
                    serverSailDebugSocket.sendDebuggerResponse(r.getSailDebuggerResponse());
                }
            });
        }
    }

    /**
     * Clears the debugger state kept for the current evaluation cycle.
     */
    @Override
    public void clearEvaluationCycleDebuggerState() {
        debuggerState.clearEvaluationCycleDebuggerState();
    }
}
