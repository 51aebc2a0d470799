// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;

public class GetStackFrameResponse extends SailDebuggerResponse {
    private final SailStackFrameDescriptor stackFrame;
    private final long transactionId;

    public GetStackFrameResponse(SailStackFrameDescriptor stackFrame, long transactionId) {
        this.stackFrame = stackFrame;
        this.transactionId = transactionId;
    }

    public SailStackFrameDescriptor getStackFrame() {
        return stackFrame;
    }
}
