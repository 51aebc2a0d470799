// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;

/**
 * A value type and the Java storage of its values: Integer 1 or 0 for a boolean, Object[] for a list.
 */
public final class Type<T> {
    public static final Type<String> STRING = new Type<>("Text", null);
    public static final Type<Integer> INTEGER = new Type<>("Integer", null);
    public static final Type<Integer> BOOLEAN = new Type<>("Boolean", null);
    public static final Type<Dictionary> DICTIONARY = new Type<>("Dictionary", null);
    public static final Type<Object> PARSE_TREE = new Type<>("Expression", null);
    public static final Type<String> ENCRYPTED_TEXT = new Type<>("Encrypted Text", null);
    public static final Type<String> PASSWORD = new Type<>("Password", null);
    public static final Type<Value<?>> VARIANT = new Type<>("Variant", null);
    public static final Type<Object[]> LIST_OF_STRING = new Type<>("List of Text", STRING);

    private final String typeName;
    private final Type<?> itemType;

    private Type(String typeName, Type<?> itemType) {
        this.typeName = typeName;
        this.itemType = itemType;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isType(Type<?> type) {
        return this == type;
    }

    public boolean isListType() {
        return itemType != null;
    }

    /**
     * The type of a list's items.
     */
    public Type<?> typeOf() {
        return itemType;
    }

    public boolean isFieldAddressable() {
        return this == DICTIONARY;
    }

    @SuppressWarnings("unchecked")
    public Value<T> valueOf(Object storage) {
        return new Value<>(this, (T) storage);
    }

    public Value<T> nullValue() {
        return new Value<>(this, null);
    }

    /**
     * The value's storage in this type: a text for STRING, otherwise the storage of a value of
     * this very type.
     */
    @SuppressWarnings("unchecked")
    public T castStorage(Value<?> value, AppianScriptContext context) {
        if (this == STRING) {
            return value.isNull() ? null : (T) value.toString();
        }
        if (value.getType() == this) {
            return (T) value.getValue();
        }
        throw new IllegalArgumentException("Cannot cast " + value.getType().getTypeName() + " to " + typeName);
    }
}
