// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.sail;

import com.torneno.core.expr.Id;

/**
 * Ids that the host binds only in the top scope.
 */
public final class UiSourceBindings {
    public static final Id FLOW_IS_EVAL = new Id("ui", "flowIsEval");
    public static final Id DATA_RECORD_FIELDS = new Id("ui", "dataRecordFields");
    public static final Id DATA_RECORD_RELATIONSHIPS = new Id("ui", "dataRecordRelationships");

    private UiSourceBindings() {
    }
}
