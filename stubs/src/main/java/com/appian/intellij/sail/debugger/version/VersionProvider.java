// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.version;

/**
 * Gives the protocol version of this library.
 */
public final class VersionProvider {
    private static final VersionProvider INSTANCE = new VersionProvider();
    private final Version version = new Version();

    public static VersionProvider getInstance() {
        return INSTANCE;
    }

    public Version getVersion() {
        return version;
    }
}
