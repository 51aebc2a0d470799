/*
 * Contract for one command type: the delegate indexes each handler by getCommandType and calls
 * handle, which returns an empty Optional when there is no reply.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;

import java.util.Optional;

public interface CommandHandler<C extends SailDebuggerCommand> {
    Optional<SailDebuggerResponse> handle(C command);

    SailDebuggerCommandType getCommandType();
}
