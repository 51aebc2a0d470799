// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr.bind;

/**
 * The bindings of a rule call or of a lambda (such as one forEach item).
 */
public class RuleBindings extends AppianBindings {
    private final String ruleName;
    private final String ruleUuid;
    private final boolean lambda;
    private final int lineNumberInParentSource;

    public RuleBindings(String ruleName, String ruleUuid, boolean lambda, int lineNumberInParentSource) {
        this.ruleName = ruleName;
        this.ruleUuid = ruleUuid;
        this.lambda = lambda;
        this.lineNumberInParentSource = lineNumberInParentSource;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleUuid() {
        return ruleUuid;
    }

    public boolean isLambda() {
        return lambda;
    }

    /**
     * The line of the call in the caller's source.
     */
    public int getLineNumberInParentSource() {
        return lineNumberInParentSource;
    }
}
