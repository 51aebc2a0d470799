/*
 * Runs debugger expressions through DebuggerEvaluator within a suspended script context and eval
 * path. It returns the result in one of three forms: a Java string for display, the raw Value, or
 * a boolean for breakpoint conditions. Evaluation exceptions propagate to the caller.
 */
package com.torneno.debugger.services;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.debugger.DebuggerEvaluator;
import com.google.common.base.Strings;

public class EvaluationService {

    private final DebuggerEvaluator debuggerEvaluator;

    public EvaluationService(DebuggerEvaluator debuggerEvaluator) {
        this.debuggerEvaluator = debuggerEvaluator;
    }

    public String evaluateExpression(AppianScriptContext scriptContext, EvalPath evalPath, String expression)
            throws Exception {

        Value result = debuggerEvaluator.runWithContext(expression, scriptContext, evalPath);

        // A null result returns Java null before any cast is tried.
        if (result.isNull()) {
            return null;
        }
        // Non-null results are converted through the string type's storage cast.
        return Type.STRING.castStorage(result, scriptContext);
    }

    public Value<String> evaluateExpressionToValue(AppianScriptContext scriptContext, EvalPath evalPath, String expression)
            throws Exception {

        // A null or empty expression returns a typed null string without calling the evaluator.
        if (!Strings.isNullOrEmpty(expression)) {
            return debuggerEvaluator.runWithContext(expression, scriptContext, evalPath);
        }
        return Type.STRING.nullValue();
    }

    public boolean evaluateConditionalExpression(AppianScriptContext scriptContext, EvalPath evalPath, String expression)
            throws Exception {

        Value result = debuggerEvaluator.runWithContext(expression, scriptContext, evalPath);

        // Only a non-null result of boolean type can be true; a number 1 or the text "true" both
        // give false.
        if (!result.isNull() && Type.BOOLEAN.equals(result.getType())) {
            Integer intResult = Type.BOOLEAN.castStorage(result, scriptContext);
            // Boolean storage is an Integer, where 1 means true.
            return intResult == 1;
        }
        return false;
    }

}
