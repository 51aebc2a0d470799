// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Map;

public interface HasIndexableProperties {
    Map<String, Value> getAllProperties();
}
