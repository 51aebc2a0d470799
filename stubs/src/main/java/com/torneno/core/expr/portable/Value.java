// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr.portable;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A typed value; its storage is the Java object the type keeps it in, null for a null value.
 */
public final class Value<T> {
    private final Type<T> type;
    private final T value;

    Value(Type<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public Type<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    public static boolean isNull(Value<?> value) {
        return value == null || value.isNull();
    }

    /**
     * True for a value of any type wrapped in a variant.
     */
    public boolean isVariant() {
        return type == Type.VARIANT;
    }

    public Value<T> dereference() {
        return this;
    }

    public boolean booleanValue() {
        return value instanceof Integer storage && storage != 0;
    }

    /**
     * The display text; a list shows its items.
     */
    @Override
    public String toString() {
        if (value != null && type.isListType()) {
            return Arrays.stream((Object[]) value)
                    .map(item -> type.typeOf().valueOf(item).toString())
                    .collect(Collectors.joining(", ", "{", "}"));
        }
        return type == Type.BOOLEAN && value != null ? String.valueOf(booleanValue()) : String.valueOf(value);
    }
}
