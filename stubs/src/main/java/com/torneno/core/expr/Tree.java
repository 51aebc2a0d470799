// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

/**
 * A node of a parsed expression.
 */
public final class Tree {
    private final TokenText source;

    public Tree(TokenText source) {
        this.source = source;
    }

    /**
     * The node's place in the source, or null for a node that has none.
     */
    public TokenText getSource() {
        return source;
    }
}
