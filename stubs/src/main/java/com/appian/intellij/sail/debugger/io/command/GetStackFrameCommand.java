// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.command;

public class GetStackFrameCommand extends SailDebuggerCommand {
    private final int stackIndex;
    private final long transactionId;

    public GetStackFrameCommand(int stackIndex, long transactionId) {
        super(SailDebuggerCommandType.GET_STACK_FRAME);
        this.stackIndex = stackIndex;
        this.transactionId = transactionId;
    }

    public int getStackIndex() {
        return stackIndex;
    }

    public long getTransactionId() {
        return transactionId;
    }
}
