// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

import java.io.Serializable;

/**
 * A message from the server to the client.
 */
public abstract class SailDebuggerResponse implements Serializable {
}
