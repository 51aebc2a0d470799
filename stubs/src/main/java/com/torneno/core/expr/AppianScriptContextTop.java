// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.IdBindings;

/**
 * The outermost scope of an evaluation, holding the bindings the host provides.
 */
public class AppianScriptContextTop extends AppianScriptContext {
    public AppianScriptContextTop(IdBindings bindings, ExpressionEnvironment expressionEnvironment) {
        super(bindings, null, expressionEnvironment);
    }
}
