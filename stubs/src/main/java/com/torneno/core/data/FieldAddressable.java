// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.data;

import java.util.List;

public interface FieldAddressable {
    List<String> keys();
}
