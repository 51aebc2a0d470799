// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr.portable.string;

public final class Strings {
    private Strings() {
    }

    public static boolean isNullOrEmpty(String text) {
        return com.google.common.base.Strings.isNullOrEmpty(text);
    }
}
