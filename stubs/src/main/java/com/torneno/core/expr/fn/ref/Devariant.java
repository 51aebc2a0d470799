// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr.fn.ref;

import com.torneno.core.expr.portable.Value;

public final class Devariant {
    private Devariant() {
    }

    /**
     * A variant's inner value; any other value itself.
     */
    public static Value<?> devariant(Value<?> value) {
        return value != null && value.isVariant() ? (Value<?>) value.getValue() : value;
    }
}
