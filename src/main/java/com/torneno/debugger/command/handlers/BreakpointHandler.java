/*
 * Receives a breakpoint command from the debugger client and hands its whole breakpoint list to
 * the breakpoint service as an array. It never produces a response.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.data.SailBreakpoint;
import com.appian.intellij.sail.debugger.io.command.BreakpointCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.debugger.services.BreakpointService;

import java.util.ArrayList;
import java.util.Optional;

public final class BreakpointHandler implements CommandHandler<BreakpointCommand> {
    private final BreakpointService breakpointService;

    public BreakpointHandler(BreakpointService breakpointService) {
        this.breakpointService = breakpointService;
    }

    @Override
    public Optional<SailDebuggerResponse> handle(BreakpointCommand command) {
        final ArrayList<SailBreakpoint> data = command.getBreakpoints();
        // A null list is skipped, so the service is not called and the earlier breakpoints stay as
        // they were. An empty list is still passed on, as a zero-length array.
        if (data != null) {
            breakpointService.setBreakpoints(data.toArray(new SailBreakpoint[0]));
        }
        return Optional.empty();
    }

    @Override
    public SailDebuggerCommandType getCommandType() {
        return SailDebuggerCommandType.BREAKPOINT;
    }
}
