// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr.bind;

/**
 * The bindings of the top scope.
 */
public class IdBindings extends AppianBindings {
}
