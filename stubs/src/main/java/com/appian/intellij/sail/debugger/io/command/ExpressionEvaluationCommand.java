// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.command;

public class ExpressionEvaluationCommand extends SailDebuggerCommand {
    private final String expression;
    private final int stackIndex;
    private final long transactionId;

    public ExpressionEvaluationCommand(String expression, int stackIndex, long transactionId) {
        super(SailDebuggerCommandType.EXPRESSION_EVALUATION);
        this.expression = expression;
        this.stackIndex = stackIndex;
        this.transactionId = transactionId;
    }

    public String getExpression() {
        return expression;
    }

    public int getStackIndex() {
        return stackIndex;
    }

    public long getTransactionId() {
        return transactionId;
    }
}
