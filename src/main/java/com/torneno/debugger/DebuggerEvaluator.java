package com.torneno.debugger;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Value;

/**
 * Implementations of this interface gain access to context-specific variables and constantValues for evaluation
 */
public interface DebuggerEvaluator {
    /**
     * Evaluates the expression against the given context and eval path; any failure surfaces as
     * the thrown exception.
     */
    Value runWithContext(String expression, AppianScriptContext context, EvalPath evalPath) throws Exception;
}
