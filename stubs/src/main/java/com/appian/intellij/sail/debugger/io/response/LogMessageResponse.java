// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

public class LogMessageResponse extends SailDebuggerResponse {
    private final String message;

    public LogMessageResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
