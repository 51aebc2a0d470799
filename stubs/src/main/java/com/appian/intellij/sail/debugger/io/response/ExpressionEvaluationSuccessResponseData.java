// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

import com.appian.intellij.sail.debugger.data.SailBinding;

public class ExpressionEvaluationSuccessResponseData extends ExpressionEvaluationResponseData {
    private final SailBinding result;

    public ExpressionEvaluationSuccessResponseData(SailBinding result) {
        this.result = result;
    }

    public SailBinding getResult() {
        return result;
    }
}
