// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.data;

import java.io.Serializable;
import java.util.List;

/**
 * One frame of the suspended evaluation's stack as the client shows it.
 */
public final class SailStackFrameDescriptor implements Serializable {
    private final String ruleName;
    private final int sailLineNumber;
    private final int stackPosition;
    private final List<SailBinding> bindings;

    public SailStackFrameDescriptor(String ruleName, int sailLineNumber, int stackPosition) {
        this(ruleName, sailLineNumber, stackPosition, null);
    }

    public SailStackFrameDescriptor(String ruleName, int sailLineNumber, int stackPosition, List<SailBinding> bindings) {
        this.ruleName = ruleName;
        this.sailLineNumber = sailLineNumber;
        this.stackPosition = stackPosition;
        this.bindings = bindings;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getSailLineNumber() {
        return sailLineNumber;
    }

    public int getStackPosition() {
        return stackPosition;
    }

    public List<SailBinding> getBindings() {
        return bindings;
    }
}
