// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr.portable.collections;

import java.util.Set;

public final class ImmutableSet {
    private ImmutableSet() {
    }

    public static <T> Set<T> ofArray(T[] items) {
        return com.google.common.collect.ImmutableSet.copyOf(items);
    }
}
