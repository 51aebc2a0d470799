/*
 * Routes each incoming debugger command to the handler registered for its command type. Handlers
 * are looked up in an enum map that is filled once, in the constructor.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class CommandHandlerDelegate {

    private final Map<SailDebuggerCommandType, CommandHandler> commandMap = new EnumMap<>(SailDebuggerCommandType.class);

    public CommandHandlerDelegate(List<CommandHandler> commandHandlers) {
        // If two handlers report the same type, the later one in the list replaces the earlier
        // one. A handler that reports a null type makes EnumMap.put throw a NullPointerException.
        commandHandlers.forEach(handler -> commandMap.put(handler.getCommandType(), handler));
    }

    public Optional<SailDebuggerResponse> handle(SailDebuggerCommand command) {
        Optional<CommandHandler> handler = getHandler(command.getType());
        if (handler.isPresent()) {
            return handler.get().handle(command);
        } else {
            // A command whose type has no handler, including a null type, fails here rather than
            // being silently ignored.
            throw new UnsupportedOperationException("Missing CommandHandler for CommandType " + command.getType());
        }
    }

    Optional<CommandHandler> getHandler(SailDebuggerCommandType commandType) {
        if (commandMap.containsKey(commandType)) {
            return Optional.of(commandMap.get(commandType));
        }
        return Optional.empty();
    }
}
