// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.command;

import com.appian.intellij.sail.debugger.data.SailBreakpoint;

import java.util.ArrayList;

/**
 * Replaces every breakpoint on the server with the given list.
 */
public class BreakpointCommand extends SailDebuggerCommand {
    private final ArrayList<SailBreakpoint> breakpoints;

    public BreakpointCommand(ArrayList<SailBreakpoint> breakpoints) {
        super(SailDebuggerCommandType.BREAKPOINT);
        this.breakpoints = breakpoints;
    }

    public ArrayList<SailBreakpoint> getBreakpoints() {
        return breakpoints;
    }
}
