// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values by field name, in the order given.
 */
public class Dictionary implements ValueFieldAddressable {
    private final Map<String, Value<?>> fields = new LinkedHashMap<>();

    public Dictionary(String[] keys, Value<?>[] values) {
        for (int i = 0; i < keys.length; i++) {
            fields.put(keys[i], values[i]);
        }
    }

    @Override
    public List<String> keys() {
        return List.copyOf(fields.keySet());
    }

    @Override
    public Value<?> getValue(String key) {
        return fields.get(key);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
