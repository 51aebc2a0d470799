package com.torneno.debugger;

import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;

/**
 * Pairs the descriptor sent to the client with the server-side context and eval path needed to
 * evaluate bindings for that frame.
 */
public class SailStackFrame {
    private final SailStackFrameDescriptor sailStackFrameDescriptor;
    private final AppianScriptContext context;
    private final EvalPath evalPath;
    private final String ruleUuid;

    /**
     * @param sailStackFrameDescriptor descriptor of the stack frame to return to the debugger UI
     * @param context                  script context for evaluating bindings
     * @param evalPath                 eval path relative to this stack frame
     */
    public SailStackFrame(SailStackFrameDescriptor sailStackFrameDescriptor, AppianScriptContext context, EvalPath evalPath, String ruleUuid) {
        this.sailStackFrameDescriptor = sailStackFrameDescriptor;
        this.context = context;
        this.evalPath = evalPath;
        this.ruleUuid = ruleUuid;
    }

    public SailStackFrameDescriptor getSailStackFrameDescriptor() {
        return sailStackFrameDescriptor;
    }

    public AppianScriptContext getContext() {
        return context;
    }

    public EvalPath getEvalPath() {
        return evalPath;
    }

    public String getRuleUuid() { return ruleUuid; }

    /**
     * Both getters below delegate to the descriptor, so a null descriptor makes them throw
     * NullPointerException.
     */
    public String getRuleName() {
        return sailStackFrameDescriptor.getRuleName();
    }

    public int getSailLineNumber() {
        return sailStackFrameDescriptor.getSailLineNumber();
    }
}
