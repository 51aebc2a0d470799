// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.command;

public enum SailDebuggerCommandType {
    BREAKPOINT,
    RESUME,
    STEP_INTO,
    STEP_OVER,
    STEP_OUT,
    FORCE_STEP_INTO,
    GET_STACK_FRAME,
    EXPRESSION_EVALUATION
}
