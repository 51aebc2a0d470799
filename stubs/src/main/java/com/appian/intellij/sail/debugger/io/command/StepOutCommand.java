// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.command;

public class StepOutCommand extends SailDebuggerCommand {
    public StepOutCommand() {
        super(SailDebuggerCommandType.STEP_OUT);
    }
}
