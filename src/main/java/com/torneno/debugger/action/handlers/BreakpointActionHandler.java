/*
 * Handles a breakpoint hit at the current evaluation point. It looks the matching breakpoint up
 * again, records it and clears stepping when it suspends, evaluates its log expression and
 * refreshes the stack frames. It returns a BreakpointReachedResponse whose suspend flag tells
 * ServerSailDebugThread whether to pause, and only the top frame in that response carries
 * bindings.
 */
package com.torneno.debugger.action.handlers;

import com.appian.intellij.sail.debugger.data.SailBreakpoint;
import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;
import com.appian.intellij.sail.debugger.io.response.BreakpointReachedResponse;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.debugger.SailStackFrame;
import com.torneno.debugger.action.DebuggerAction;
import com.torneno.debugger.action.DebuggerActionResponse;
import com.torneno.debugger.services.BreakpointService;
import com.torneno.debugger.services.EvaluationService;
import com.torneno.debugger.services.StackFramesService;
import com.torneno.debugger.services.StepService;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class BreakpointActionHandler implements ActionHandler {

    private final BreakpointService breakpointService;
    private final EvaluationService evaluationService;
    private final StackFramesService stackFramesService;
    private final StepService stepService;

    public BreakpointActionHandler(final BreakpointService breakpointService,
                                   final EvaluationService evaluationService,
                                   final StackFramesService stackFramesService,
                                   final StepService stepService) {
        this.breakpointService = breakpointService;
        this.evaluationService = evaluationService;
        this.stackFramesService = stackFramesService;
        this.stepService = stepService;
    }

    @Override
    public Optional<DebuggerActionResponse> handle(AppianScriptContext scriptContext, Tree tree, EvalPath evalPath) {
        // get() relies on ActionHandlerDelegate having picked BREAKPOINT only after the same
        // lookup found one for this tree, context and path; an empty lookup here would throw
        // NoSuchElementException.
        final SailBreakpoint breakpoint = breakpointService.getBreakpointToEvaluate(tree, scriptContext, evalPath).get();
        // Only suspending breakpoints clear step state and become the last suspend breakpoint; a
        // log-only breakpoint leaves any pending step in place.
        if (breakpoint.isSuspend()) {
            stepService.clearStepState();
            breakpointService.setLastSuspendBreakpointTriggered(breakpoint);
        }

        String evaluatedLogMsg;
        // A failing log expression does not stop the response: the exception's message, which may
        // be null, is sent as the log text instead.
        try {
            evaluatedLogMsg = evaluationService.evaluateExpression(scriptContext, evalPath, breakpoint.getLogExpr());
        } catch (final Exception e) {
            evaluatedLogMsg = e.getMessage();
        }

        // Must run before getStackFramesAtSuspensionPoint below, so the response reports the
        // frames at this breakpoint rather than those of an earlier stop.
        stackFramesService.updateStackFramesForBreakpoint(scriptContext, evalPath, breakpoint);

        final SailDebuggerResponse sailDebuggerResponse = createBreakpointReachedResponse(breakpoint, evaluatedLogMsg, stackFramesService.getStackFramesAtSuspensionPoint());
        // Uses the same suspend flag that is sent to the client.
        final DebuggerActionResponse debuggerActionResponse = new DebuggerActionResponse(sailDebuggerResponse, breakpoint.isSuspend());

        return Optional.of(debuggerActionResponse);
    }

    @Override
    public DebuggerAction getAction() {
        return DebuggerAction.BREAKPOINT;
    }

    private SailDebuggerResponse createBreakpointReachedResponse(final SailBreakpoint breakpoint,
                                                                 final String evaluatedLogExpr,
                                                                 final List<SailStackFrame> stackFrames) {
        final List<SailStackFrameDescriptor> sailStackFrameDescriptors =
                stackFramesService.getSailStackFrameDescriptors(stackFrames);
        // Descriptors are rebuilt rather than sent as returned, to drop bindings from all but the
        // top frame.
        final List<SailStackFrameDescriptor> sparseDescriptors = getSparseDescriptors(sailStackFrameDescriptors);
        return new BreakpointReachedResponse(
                breakpoint.getFilePath(),
                breakpoint.getLineNumber(),
                evaluatedLogExpr,
                breakpoint.isSuspend(),
                sparseDescriptors
        );
    }

    /**
     * Copies each descriptor by index: for three frames, frame 0 keeps rule name, line, position
     * and bindings, while frames 1 and 2 keep only rule name, line and position. An empty list
     * yields an empty list.
     */
    private static List<SailStackFrameDescriptor> getSparseDescriptors(final List<SailStackFrameDescriptor> sailStackFrameDescriptors) {
        // Stream.toList gives an unmodifiable list.
        return IntStream
                .range(0, sailStackFrameDescriptors.size())
                .mapToObj(index -> {
                    final SailStackFrameDescriptor descriptor = sailStackFrameDescriptors.get(index);
                    // For the top stack frame (i.e. index == 0), return a descriptor with bindings. For all other stack frames, return a sparse descriptor.
                    return index == 0
                            ? new SailStackFrameDescriptor(descriptor.getRuleName(), descriptor.getSailLineNumber(), descriptor.getStackPosition(), descriptor.getBindings())
                            : new SailStackFrameDescriptor(descriptor.getRuleName(), descriptor.getSailLineNumber(), descriptor.getStackPosition());
                })
                .toList();
    }
}
