package com.torneno.debugger.action;

import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;

/**
 * Response from a DebuggerAction.
 * <p>
 * The ServerSailDebugThread can use this to determine whether the current evaluation should pause, and
 * the client debugger can execute the response contained within this class.
 */
public class DebuggerActionResponse {
    private final SailDebuggerResponse sailDebuggerResponse;
    private final boolean suspend;

    /**
     * @param sailDebuggerResponse Response to send back to client debugger
     * @param suspend              True if current evaluation should pause when client debugger responds
     *                             and false otherwise.
     */
    public DebuggerActionResponse(SailDebuggerResponse sailDebuggerResponse, boolean suspend) {
        this.suspend = suspend;
        this.sailDebuggerResponse = sailDebuggerResponse;
    }

    public SailDebuggerResponse getSailDebuggerResponse() {
        return sailDebuggerResponse;
    }

    public boolean isSuspend() {
        return suspend;
    }
}
