package com.torneno.debugger.action;

import java.util.EnumSet;
import java.util.Set;

/**
 * The debugger actions the host allows for one evaluation.
 */
public class DebuggerAllowedActions {
    private final Set<DebuggerAction> actions = EnumSet.noneOf(DebuggerAction.class);

    public DebuggerAllowedActions(DebuggerAction... actions) {
        this.actions.addAll(Set.of(actions));
    }

    public boolean allows(DebuggerAction action) {
        return actions.contains(action);
    }
}
