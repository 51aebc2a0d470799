// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.transport;

import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommand;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.appian.intellij.sail.debugger.version.Version;

import java.io.IOException;
import java.net.Socket;

/**
 * Makes the server's transporter for an accepted client connection.
 */
public class ServerDebuggerMessageTransporterFactory {
    public DebuggerMessageTransporter<SailDebuggerResponse, SailDebuggerCommand> get(Socket socket, Version version)
            throws IOException {
        return new DebuggerMessageTransporter<>(socket);
    }
}
