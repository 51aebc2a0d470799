/*
 * Decides whether the expression node now being evaluated should hit a user breakpoint.
 * getBreakpointToEvaluate builds a probe breakpoint from the node's source line and the nearest
 * enclosing non-lambda rule name. It looks up the stored breakpoint equal to that probe and
 * returns it only when its condition holds and it is not a repeat of the last suspension. The
 * breakpoint set lasts the whole session and is emptied by clearState. The last triggered suspend
 * breakpoint lasts one evaluation cycle and is reset by clearEvaluationCycleDebuggerState.
 * SuspendService supplies the last suspension's path and mode, and EvaluationService runs
 * conditions.
 */
package com.torneno.debugger.services;

import com.appian.intellij.sail.debugger.data.SailBreakpoint;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.bind.RuleBindings;
import com.torneno.core.expr.portable.collections.ImmutableSet;
import com.torneno.core.expr.portable.string.Strings;
import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to handle breakpoints
 */
public class BreakpointService implements DebuggerStatefulService, EvaluationCycleDebuggerStatefulService {

    private static final Logger LOG = LoggerFactory.getLogger(BreakpointService.class);

    private final SuspendService suspendService;
    private final EvaluationService evaluationService;

    /**
     * Replaced as a whole by setBreakpoints and never null, since the constructor and clearState
     * assign an empty set.
     */
    private Set<SailBreakpoint> breakpoints;
    /**
     * Null until a suspend breakpoint is recorded for the current cycle; it lets
     * getBreakpointToEvaluate skip a repeat stop at the same place.
     */
    private SailBreakpoint lastSuspendBreakpointTriggered;

    public BreakpointService(SuspendService suspendService, EvaluationService evaluationService) {
        this.suspendService = suspendService;
        this.evaluationService = evaluationService;

        breakpoints = ImmutableSet.ofArray(new SailBreakpoint[0]);
    }

    @Override
    public void clearState() {
        breakpoints = ImmutableSet.ofArray(new SailBreakpoint[0]);
    }

    @Override
    public void clearEvaluationCycleDebuggerState() {
        lastSuspendBreakpointTriggered = null;
    }

    public void setBreakpoints(SailBreakpoint[] breakpoints) {
        this.breakpoints = ImmutableSet.ofArray(breakpoints);
    }

    public void setLastSuspendBreakpointTriggered(SailBreakpoint breakpoint) {
        // Only suspend breakpoints may be recorded; anything else throws IllegalArgumentException,
        // so the repeat check can only match suspend breakpoints.
        Preconditions.checkArgument(breakpoint.isSuspend(), "Breakpoint must be a suspend breakpoint.");
        this.lastSuspendBreakpointTriggered = breakpoint;
    }

    public Optional<SailBreakpoint> getBreakpointToEvaluate(Tree tree, AppianScriptContext scriptContext, EvalPath evalPath) {
        // Early exit so no probe is built and no condition is evaluated when no breakpoints are
        // set.
        if (breakpoints.isEmpty()) {
            return Optional.empty();
        }

        Optional<SailBreakpoint> breakpoint = getEquivalentBreakpoint(tree, scriptContext);
        if (breakpoint.isPresent()) {
            // A match is suppressed only when all three hold: it equals the last suspend
            // breakpoint, the current path starts with the last suspension's path (ignoring
            // segments), and the evaluation mode matches. Any difference, such as the same line
            // reached through another path, counts as a new hit.
            if (!breakpoint.get().equals(lastSuspendBreakpointTriggered) ||
                    !evalPath.startsWithIgnoreSegments(suspendService.getLastSuspensionEvalPath()) ||
                    !suspendService.doesEvaluationModeMatchLastSuspension(scriptContext)) {
                // The probe carries only the rule name and line, so the stored instance is fetched
                // to obtain its condition and other settings.
                Optional<SailBreakpoint> storedBreakpoint = getStoredBreakpoint(breakpoint.get());
                if (breakpointConditionSatisfied(storedBreakpoint, scriptContext, evalPath)) {
                    return storedBreakpoint;
                }
            }
        }

        return Optional.empty();
    }

    private boolean breakpointConditionSatisfied(final Optional<SailBreakpoint> breakpoint, final AppianScriptContext scriptContext, final EvalPath evalPath) {
        if (breakpoint.isPresent()) {
            String conditionExpr = breakpoint.get().getConditionExpr();
            // A null or empty condition means unconditional and falls through to true; an absent
            // breakpoint also gives true, but the caller then returns that empty Optional.
            if (!Strings.isNullOrEmpty(conditionExpr)) {
                try {
                    return this.evaluationService.evaluateConditionalExpression(scriptContext, evalPath, conditionExpr);
                } catch (Exception e) {
                    LOG.debug("Error evaluating conditional expression, returning false");
                    return false;
                }
            }
        }
        return true;
    }

    private Optional<SailBreakpoint> getStoredBreakpoint(SailBreakpoint breakpoint) {
        // contains finds the match through the set; the loop then retrieves the stored instance,
        // because Set has no lookup that returns an element.
        if (breakpoints.contains(breakpoint)) {
            for (SailBreakpoint storedBreakpoint : breakpoints) {
                if (storedBreakpoint.equals(breakpoint)) {
                    return Optional.of(storedBreakpoint);
                }
            }
        }
        return Optional.empty();
    }

    Set<SailBreakpoint> getBreakpoints() {
        return breakpoints;
    }

    public Optional<SailBreakpoint> getEquivalentBreakpoint(Tree tree, AppianScriptContext scriptContext) {
        // Expressions outside any rule get an empty rule name.
        String ruleName = getRuleName(scriptContext).orElse("");
        TokenText source = tree.getSource();
        // Nodes with no source position, or with a line of 0 or less, can never match a
        // breakpoint.
        if (source != null && source.getLine() > 0) {
            return Optional.of(SailBreakpoint.builder()
                    .ruleName(ruleName)
                    .sailLineNumber(source.getLine())
                    .build());
        }
        return Optional.empty();
    }

    /**
     * Walks up the parent contexts and skips lambda rule bindings, so a line inside a lambda is
     * attributed to the nearest enclosing real rule.
     */
    private Optional<String> getRuleName(AppianScriptContext scriptContext) {
        while (scriptContext != null) {
            AppianBindings bindings = scriptContext.getBindings();
            if (bindings instanceof RuleBindings) {
                RuleBindings ruleBindings = (RuleBindings) bindings;
                if (!ruleBindings.isLambda()) {
                    return Optional.of(ruleBindings.getRuleName());
                }
            }
            scriptContext = scriptContext.getAppianScriptParent();
        }
        return Optional.empty();
    }
}
