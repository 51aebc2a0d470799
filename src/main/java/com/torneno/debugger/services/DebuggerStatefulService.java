/*
 * Contract for services whose session-wide state is wiped on reset.
 */
package com.torneno.debugger.services;

/**
 * Provides an interface for services that own state that they access throughout the entire debugging session.
 */
public interface DebuggerStatefulService {
    void clearState();
}
