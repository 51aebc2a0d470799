// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.command;

import java.io.Serializable;

/**
 * A command sent by the client; its type picks the server's handler.
 */
public abstract class SailDebuggerCommand implements Serializable {
    private final SailDebuggerCommandType type;

    protected SailDebuggerCommand(SailDebuggerCommandType type) {
        this.type = type;
    }

    public SailDebuggerCommandType getType() {
        return type;
    }
}
