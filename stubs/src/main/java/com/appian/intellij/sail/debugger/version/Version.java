// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.version;

/**
 * The protocol version a transporter speaks; this library has one.
 */
public final class Version {
}
