// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr.bind;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;

/**
 * The values bound in one scope, by Id.
 */
public class AppianBindings extends LinkedHashMap<Id, Value<?>> {

    /**
     * Takes an Id or its text domain!name.
     */
    @Override
    public Value<?> get(Object key) {
        return super.get(key instanceof String text ? Id.parse(text) : key);
    }
}
