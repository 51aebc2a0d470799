// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;

import java.util.List;

public class StepResponse extends SailDebuggerResponse {
    private final List<SailStackFrameDescriptor> stackFrames;

    public StepResponse(List<SailStackFrameDescriptor> stackFrames) {
        this.stackFrames = stackFrames;
    }

    public List<SailStackFrameDescriptor> getStackFrames() {
        return stackFrames;
    }
}
