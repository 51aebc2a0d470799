/*
 * Builds the whole debugger in one static factory call. Each service is created once, so every
 * handler that takes a service gets the same instance. The two delegates, the socket and the state
 * service then go to ServerSailDebugThread, which is returned as the DebuggerService the host
 * calls.
 */
package com.torneno.debugger;

import com.torneno.debugger.action.handlers.ActionHandlerDelegate;
import com.torneno.debugger.action.handlers.BreakpointActionHandler;
import com.torneno.debugger.action.handlers.StepActionHandler;
import com.torneno.debugger.command.handlers.BreakpointHandler;
import com.torneno.debugger.command.handlers.CommandHandlerDelegate;
import com.torneno.debugger.command.handlers.EvaluationHandler;
import com.torneno.debugger.command.handlers.ForceStepIntoHandler;
import com.torneno.debugger.command.handlers.GetStackFrameHandler;
import com.torneno.debugger.command.handlers.ResumeHandler;
import com.torneno.debugger.command.handlers.StepIntoHandler;
import com.torneno.debugger.command.handlers.StepOutHandler;
import com.torneno.debugger.command.handlers.StepOverHandler;
import com.torneno.debugger.services.BreakpointService;
import com.torneno.debugger.services.DebuggerStateService;
import com.torneno.debugger.services.EvaluationService;
import com.torneno.debugger.services.SailBindingsService;
import com.torneno.debugger.services.StackFramesService;
import com.torneno.debugger.services.StepService;
import com.torneno.debugger.services.SuspendService;

import java.util.List;

/**
 * The debugger config: creates every service and handler, registers the handlers with their
 * delegates, and starts the thread that serves the debugging client.
 */
public final class SailDebuggerConfig {

    /**
     * Private, so the class is only reached through its static factory.
     */
    private SailDebuggerConfig() {
    }

    /**
     * Called once by the host, which hands in its evaluator and then calls the returned service
     * while it evaluates.
     */
    public static DebuggerService createDebuggerService(DebuggerEvaluator debuggerEvaluator,
                                                        ServerSailDebugSocket serverSailDebugSocket) {
        // Services are built in dependency order, since each is passed to the constructors of
        // those after it. The step, breakpoint, state and thread code all share the one suspend
        // service, so they work on the same instance's state.
        SailBindingsService sailBindingsService = new SailBindingsService();
        SuspendService suspendService = new SuspendService();
        EvaluationService evaluationService = new EvaluationService(debuggerEvaluator);
        StackFramesService stackFramesService = new StackFramesService(sailBindingsService);
        StepService stepService = new StepService(stackFramesService, suspendService);
        BreakpointService breakpointService = new BreakpointService(suspendService, evaluationService);

        // The suspend service comes last, so a resumed evaluation finds breakpoints and frames
        // already cleared.
        DebuggerStateService debuggerStateService = new DebuggerStateService(
                List.of(breakpointService, stackFramesService, suspendService),
                List.of(suspendService, breakpointService, stepService));

        // The breakpoint and step services are passed both to the delegate itself and inside its
        // handlers. The handler list puts the breakpoint handler ahead of the step handler, the
        // same order DebuggerAction gives.
        ActionHandlerDelegate actionHandlerDelegate = new ActionHandlerDelegate(breakpointService, stepService, List.of(
                new BreakpointActionHandler(breakpointService, evaluationService, stackFramesService, stepService),
                new StepActionHandler(stackFramesService, stepService)));

        // There is one handler per kind of client command, and each gets only the services it
        // uses. Evaluation also gets the bindings and frames services, so it can evaluate against
        // a frame the client names by index.
        CommandHandlerDelegate commandHandlerDelegate = new CommandHandlerDelegate(List.of(
                new BreakpointHandler(breakpointService),
                new ResumeHandler(stackFramesService, suspendService),
                new StepIntoHandler(stepService),
                new StepOverHandler(stepService),
                new StepOutHandler(stepService),
                new ForceStepIntoHandler(stepService),
                new GetStackFrameHandler(stackFramesService),
                new EvaluationHandler(evaluationService, sailBindingsService, stackFramesService)));

        // The returned object is both the per-node service the host calls and the end that serves
        // the socket. The state service lets it clear breakpoints and frames, as the connection
        // test shows after a client disconnects.
        return new ServerSailDebugThread(actionHandlerDelegate, commandHandlerDelegate, serverSailDebugSocket,
                debuggerStateService, suspendService);
    }
}
