package com.torneno.debugger.action;

/**
 * The kinds of action that may pause an evaluation, in the order ActionHandlerDelegate checks them.
 */
public enum DebuggerAction {
    BREAKPOINT,
    STEP
}
