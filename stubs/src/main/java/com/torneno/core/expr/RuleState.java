// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

/**
 * One rule call, anchored at the path of the node that called the rule.
 */
public final class RuleState {
    private final EvalPath evalPathAnchor;

    RuleState(EvalPath evalPathAnchor) {
        this.evalPathAnchor = evalPathAnchor;
    }

    public EvalPath getEvalPathAnchor() {
        return evalPathAnchor;
    }
}
