package com.torneno.debugger.action.handlers;

import com.appian.intellij.sail.debugger.data.SailBreakpoint;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.debugger.action.DebuggerAction;
import com.torneno.debugger.action.DebuggerActionResponse;
import com.torneno.debugger.action.DebuggerAllowedActions;
import com.torneno.debugger.services.BreakpointService;
import com.torneno.debugger.services.StepService;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Determines the single intended action to take for the current evaluation and delegates
 * determining the appropriate DebuggerActionResponse to the appropriate ActionHandler instance.
 * <p>
 * ActionHandlers are provided in order to isolate the state-building from ServerSailDebugThread, the thread
 * responsible for executing the response contained within the DebuggerActionResponse.
 */
public class ActionHandlerDelegate {

    private final static Logger LOG = LoggerFactory.getLogger(ActionHandlerDelegate.class);

    private final BreakpointService breakpointService;
    private final StepService stepService;

    /**
     * EnumMap keyed by DebuggerAction; filled once in the constructor and only read afterwards.
     */
    private final Map<DebuggerAction, ActionHandler> actionMap;
    private final ReentrantLock lock = new ReentrantLock();

    public ActionHandlerDelegate(BreakpointService breakpointService,
                                 StepService stepService,
                                 List<ActionHandler> actionHandlers) {
        this.breakpointService = breakpointService;
        this.stepService = stepService;

        this.actionMap = new EnumMap<>(DebuggerAction.class);
        // A later handler with the same action replaces the earlier one.
        actionHandlers.forEach(handler -> actionMap.put(handler.getAction(), handler));
    }

    /**
     * Given all current debugger state including the current SAIL eval context and allowed actions,
     * this method determines the single intended action to take for the current evaluation and
     * delegates determining the appropriate DebuggerActionResponse to the appropriate ActionHandler.
     * <p>
     * Only one action will be taken at a time so as to protect against any reentrancy issues.
     *
     * @param tree           Current Tree
     * @param scriptContext  Current Expression Script Context
     * @param evalPath       Current EvalPath
     * @param allowedActions allowed actions for SAIL eval, e.g. types of breakpoints that will trigger suspension
     * @return the appropriate DebuggerActionResponse for the current evaluation, if applicable
     */
    public Optional<DebuggerActionResponse> handle(Tree tree,
                                                   AppianScriptContext scriptContext,
                                                   EvalPath evalPath,
                                                   DebuggerAllowedActions allowedActions) {
        final Optional<DebuggerAction> actionToHandle = determineAction(tree, scriptContext, evalPath, allowedActions);
        if (actionToHandle.isPresent()) {
            // tryLock does not wait: if another evaluation, or a nested one on this thread (such as
            // a log expression's), already holds the lock, the action is skipped and empty
            // returned. The ReentrantLock alone would let the same thread in again.
            if (!lock.isHeldByCurrentThread() && lock.tryLock()) {
                try {
                    ActionHandler handler = getHandler(actionToHandle.get());
                    return handler.handle(scriptContext, tree, evalPath);
                } finally {
                    lock.unlock();
                }
            } else {
                LOG.debug("Failed to acquire lock");
            }
        }
        return Optional.empty();
    }

    /**
     * Throws if no handler was registered for the action, so every action determineAction can
     * return needs a handler.
     */
    ActionHandler getHandler(DebuggerAction actionToHandle) {
        if (actionMap.containsKey(actionToHandle)) {
            return actionMap.get(actionToHandle);
        }
        throw new IllegalArgumentException(String.format("Missing Action Handler for Type %s. Please register an ActionHandler in the appropriate debugger spring config.", actionToHandle));
    }

    /**
     * Check if a debugger action should occur and return that action. If no action should occur, Optional#empty will be returned.
     * <p>
     * Check each possible debugger action according to priority and return the first one that should run, otherwise return empty
     * <p>
     * * Priority (descending order):
     * <p>
     * 1) breakpoints
     * 2) stepping
     *
     * @param tree           Current Tree
     * @param scriptContext  Current Expression Script Context
     * @param evalPath       Current EvalPath
     * @param allowedActions allowed actions for SAIL eval, e.g. types of breakpoints that will trigger suspension
     * @return the first applicable debugger action according to the current SAIL eval context and list of allowed actions
     */
    Optional<DebuggerAction> determineAction(Tree tree,
                                             AppianScriptContext scriptContext,
                                             EvalPath evalPath,
                                             DebuggerAllowedActions allowedActions) {
        // check for pending breakpoints from the debugging client
        if (allowedActions.allows(DebuggerAction.BREAKPOINT)) {
            final Optional<SailBreakpoint> breakpoint = breakpointService.getBreakpointToEvaluate(tree, scriptContext, evalPath);
            if (breakpoint.isPresent()) {
                return Optional.of(DebuggerAction.BREAKPOINT);
            }
        }
        // check for pending step requests from the debugging client
        if (allowedActions.allows(DebuggerAction.STEP)) {
            if (stepService.shouldSuspend(tree, scriptContext, evalPath)) {
                return Optional.of(DebuggerAction.STEP);
            }
        }

        return Optional.empty();
    }
}
