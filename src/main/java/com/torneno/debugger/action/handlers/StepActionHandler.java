/*
 * Handles a step stop. For a node with source text it captures the stack frames at that source
 * line, clears the pending step request, and returns a StepResponse that always suspends
 * evaluation. Nodes without source produce no response.
 */
package com.torneno.debugger.action.handlers;

import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.appian.intellij.sail.debugger.io.response.StepResponse;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.debugger.SailStackFrame;
import com.torneno.debugger.action.DebuggerAction;
import com.torneno.debugger.action.DebuggerActionResponse;
import com.torneno.debugger.services.StackFramesService;
import com.torneno.debugger.services.StepService;

import java.util.List;
import java.util.Optional;

public class StepActionHandler implements ActionHandler {

    private final StackFramesService stackFramesService;
    private final StepService stepService;

    public StepActionHandler(StackFramesService stackFramesService,
                             StepService stepService) {
        this.stackFramesService = stackFramesService;
        this.stepService = stepService;
    }

    @Override
    public Optional<DebuggerActionResponse> handle(AppianScriptContext scriptContext, Tree tree, EvalPath evalPath) {
        final TokenText source = tree.getSource();
        // A node with no source has no line to report; returning empty leaves step state
        // untouched, and no suspension happens here.
        if (source != null) {
            // Frames are set before being read two lines down, so the StepResponse lists the
            // frames at this line.
            stackFramesService.setStackFramesAtSuspensionPoint(scriptContext, evalPath, source.getLine());
            stepService.clearStepState();
            final List<SailStackFrame> sailStackFrames = stackFramesService.getStackFramesAtSuspensionPoint();
            final SailDebuggerResponse sailDebuggerResponse = new StepResponse(stackFramesService.getSailStackFrameDescriptors(sailStackFrames));
            // Unlike a breakpoint response, a step response always suspends.
            final DebuggerActionResponse debuggerActionResponse = new DebuggerActionResponse(sailDebuggerResponse, true);

            return Optional.of(debuggerActionResponse);
        }

        return Optional.empty();
    }

    @Override
    public DebuggerAction getAction() {
        return DebuggerAction.STEP;
    }
}
