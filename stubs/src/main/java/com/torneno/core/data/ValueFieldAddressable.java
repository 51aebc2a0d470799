// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

public interface ValueFieldAddressable extends FieldAddressable {
    Value<?> getValue(String key);
}
