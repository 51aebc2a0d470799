// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

/**
 * The path of a node from the root of an evaluation: one element a level, each with its child
 * position. The element where a rule's body starts carries the rule name as its segment and the
 * state of that rule call.
 */
public final class EvalPath {
    private static final EvalPath ROOT = new EvalPath(null, 0, 0, null);

    private final EvalPath parent;
    private final int position;
    private final Object segment;
    private final RuleState ruleState;
    private final int size;

    private EvalPath(EvalPath parent, int position, Object segment, RuleState ruleState) {
        this.parent = parent;
        this.position = position;
        this.segment = segment;
        this.ruleState = ruleState;
        this.size = parent == null ? 0 : parent.size + 1;
    }

    /**
     * The one shared root that every evaluation starts from.
     */
    public static EvalPath init() {
        return ROOT;
    }

    public EvalPath child(int position) {
        return new EvalPath(this, position, position, null);
    }

    /**
     * The path of the body of a rule called at this node; a body is not one of the node's
     * arguments, so it takes no argument position.
     */
    public EvalPath enterRule(String ruleName) {
        return new EvalPath(this, -1, ruleName, new RuleState(this));
    }

    public EvalPath getParent() {
        return parent;
    }

    public int size() {
        return size;
    }

    public Object getSegment() {
        return segment;
    }

    /**
     * The innermost rule call on this path, or null outside any rule.
     */
    public RuleState peekRuleState() {
        for (EvalPath path = this; path != null; path = path.parent) {
            if (path.ruleState != null) {
                return path.ruleState;
            }
        }
        return null;
    }

    /**
     * True when the prefix is this path or one of its ancestors, comparing child positions only.
     */
    public boolean startsWithIgnoreSegments(EvalPath prefix) {
        if (prefix == null || prefix.size > size) {
            return false;
        }
        EvalPath path = this;
        while (path.size > prefix.size) {
            path = path.parent;
        }
        for (EvalPath other = prefix; path != null; path = path.parent, other = other.parent) {
            if (path.position != other.position) {
                return false;
            }
        }
        return true;
    }
}
