/*
 * Contract for services whose per-cycle state is wiped between cycles and on reset.
 */
package com.torneno.debugger.services;

/**
 * Provides an interface for services that own state that they access throughout a full evaluation cycle.
 */
public interface EvaluationCycleDebuggerStatefulService {
    void clearEvaluationCycleDebuggerState();
}
