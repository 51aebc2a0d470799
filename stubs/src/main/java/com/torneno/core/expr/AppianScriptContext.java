// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.AppianBindings;

/**
 * The bindings of one scope of an evaluation, inside its parent scope.
 */
public class AppianScriptContext {
    private final AppianBindings bindings;
    private final AppianScriptContext parent;
    private final ExpressionEnvironment expressionEnvironment;

    public AppianScriptContext(AppianBindings bindings, AppianScriptContext parent) {
        this(bindings, parent, parent.getExpressionEnvironment());
    }

    protected AppianScriptContext(AppianBindings bindings, AppianScriptContext parent,
                                  ExpressionEnvironment expressionEnvironment) {
        this.bindings = bindings;
        this.parent = parent;
        this.expressionEnvironment = expressionEnvironment;
    }

    public AppianBindings getBindings() {
        return bindings;
    }

    /**
     * The enclosing scope, or null at the top.
     */
    public AppianScriptContext getAppianScriptParent() {
        return parent;
    }

    /**
     * The outermost scope, or null when it is not a top context.
     */
    public AppianScriptContextTop getAppianTopParent() {
        AppianScriptContext context = this;
        while (context.parent != null) {
            context = context.parent;
        }
        return context instanceof AppianScriptContextTop top ? top : null;
    }

    public ExpressionEnvironment getExpressionEnvironment() {
        return expressionEnvironment;
    }
}
