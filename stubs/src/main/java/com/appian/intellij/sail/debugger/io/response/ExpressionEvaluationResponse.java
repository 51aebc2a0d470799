// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

public class ExpressionEvaluationResponse extends SailDebuggerResponse {
    private final ExpressionEvaluationResponseData data;
    private final long transactionId;

    public ExpressionEvaluationResponse(ExpressionEvaluationResponseData data, long transactionId) {
        this.data = data;
        this.transactionId = transactionId;
    }

    public ExpressionEvaluationResponseData getData() {
        return data;
    }

    public long getTransactionId() {
        return transactionId;
    }
}
