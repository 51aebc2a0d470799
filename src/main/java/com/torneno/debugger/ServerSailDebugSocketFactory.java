/*
 * Creates the ServerSocket that ServerSailDebugSocket listens on, given a port.
 */
package com.torneno.debugger;

import java.io.IOException;
import java.net.ServerSocket;

public interface ServerSailDebugSocketFactory {
    ServerSocket create(int port) throws IOException;
}
