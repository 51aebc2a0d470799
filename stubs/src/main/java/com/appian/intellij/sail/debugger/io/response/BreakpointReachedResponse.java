// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;

import java.util.List;

public class BreakpointReachedResponse extends SailDebuggerResponse {
    private final String filePath;
    private final int lineNumber;
    private final String evaluatedLogExpr;
    private final boolean suspend;
    private final List<SailStackFrameDescriptor> stackFrames;

    public BreakpointReachedResponse(String filePath, int lineNumber, String evaluatedLogExpr, boolean suspend,
                                     List<SailStackFrameDescriptor> stackFrames) {
        this.filePath = filePath;
        this.lineNumber = lineNumber;
        this.evaluatedLogExpr = evaluatedLogExpr;
        this.suspend = suspend;
        this.stackFrames = stackFrames;
    }

    public String getEvaluatedLogExpr() {
        return evaluatedLogExpr;
    }

    public boolean isSuspend() {
        return suspend;
    }

    public List<SailStackFrameDescriptor> getStackFrames() {
        return stackFrames;
    }
}
