/*
 * A ServerSailDebugSocket listening on fixed port 41026 rather than the default 62014.
 */
package com.torneno.debugger;

public class TestServerSailDebugSocket extends ServerSailDebugSocket {

    public static final int SAIL_DEBUG_PORT_IN_TESTS = 41026;

    public TestServerSailDebugSocket() {
        super(SAIL_DEBUG_PORT_IN_TESTS);
    }
}
