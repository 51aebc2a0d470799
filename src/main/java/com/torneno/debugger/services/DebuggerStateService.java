/*
 * Sends reset calls out to every registered stateful service. reset clears the per-cycle state
 * first and then the session-wide state. clearEvaluationCycleDebuggerState clears only the
 * per-cycle state. Services are called in the order of the lists the caller supplies.
 */
package com.torneno.debugger.services;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebuggerStateService {

    private static final Logger LOG = LoggerFactory.getLogger(DebuggerStateService.class);

    private final List<DebuggerStatefulService> debuggerStatefulServices;
    private final List<EvaluationCycleDebuggerStatefulService> evaluationCycleDebuggerStatefulServices;

    public DebuggerStateService(
            List<DebuggerStatefulService> debuggerStatefulServices,
            List<EvaluationCycleDebuggerStatefulService> evaluationCycleDebuggerStatefulServices) {
        this.debuggerStatefulServices = debuggerStatefulServices;
        this.evaluationCycleDebuggerStatefulServices = evaluationCycleDebuggerStatefulServices;
    }

    public void reset() {
        LOG.info("Resetting Debugger State");
        // Per-cycle state is cleared before session state, so both kinds are wiped even for
        // services that implement only one interface.
        clearEvaluationCycleDebuggerState();
        for (DebuggerStatefulService service : debuggerStatefulServices) {
            service.clearState();
        }
    }

    public void clearEvaluationCycleDebuggerState() {
        for (EvaluationCycleDebuggerStatefulService service : evaluationCycleDebuggerStatefulServices) {
            service.clearEvaluationCycleDebuggerState();
        }
    }
}
