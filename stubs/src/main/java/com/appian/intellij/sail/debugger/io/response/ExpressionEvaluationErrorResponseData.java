// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

public class ExpressionEvaluationErrorResponseData extends ExpressionEvaluationResponseData {
    private final String errorMessage;

    public ExpressionEvaluationErrorResponseData(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
