// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

/**
 * Where a node stands in its rule's source.
 */
public final class TokenText {
    private final int line;

    public TokenText(int line) {
        this.line = line;
    }

    /**
     * The 1-based line in the rule's source.
     */
    public int getLine() {
        return line;
    }
}
