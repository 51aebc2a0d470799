/*
 * Decides, for each evaluated expression node, whether the debugger should pause, based on the
 * last step command. A step method records the mode and then calls the suspend service's resume to
 * wake the paused evaluation. After that, shouldSuspend is consulted per node and compares the
 * current eval path with the last suspension path held by the suspend service. The mode stays set
 * until the evaluation cycle's state is cleared.
 */
package com.torneno.debugger.services;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.RuleState;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;

public class StepService implements EvaluationCycleDebuggerStatefulService {
  private final StackFramesService stackFramesService;
  private final SuspendService suspendService;
  private StepState currentStepState = StepState.NONE;

  public enum StepState {
    NONE,
    STEP_OVER,
    STEP_INTO,
    FORCE_STEP_INTO,
    STEP_OUT
  }

  public StepService(StackFramesService stackFramesService, SuspendService suspendService) {
    this.stackFramesService = stackFramesService;
    this.suspendService = suspendService;
  }

  /**
   * STEP_INTO pauses at the very next node; the other modes read the last suspension path, so they
   * pause only once a suspension happened in this cycle.
   */
  public boolean shouldSuspend(Tree exprTree, AppianScriptContext context, EvalPath currentEvalPath) {
    StepState stepState = currentStepState;
    if (stepState != StepState.STEP_INTO && suspendService.getLastSuspensionEvalPath() == null) {
      return false;
    }
    switch (stepState) {
      case STEP_OVER:
        return shouldSuspendForStepOver(exprTree, context, currentEvalPath);
      case STEP_INTO:
        return true;
      case STEP_OUT:
        return shouldSuspendForStepOut(exprTree, context, currentEvalPath);
      case FORCE_STEP_INTO:
        return shouldSuspendForForceStepInto(exprTree, context, currentEvalPath);
      default:
        return false;
    }
  }

  /**
   * Besides step-over's stops, pauses on entering a called rule: a node outside the current call
   * whose path extends the last suspension path by exactly one, e.g. last size 3, current size 4.
   */
  private boolean shouldSuspendForForceStepInto(Tree exprTree, AppianScriptContext context, EvalPath currentEvalPath) {
    if (shouldSuspendForStepOver(exprTree, context, currentEvalPath)) {
      return true;
    }
    return !inCurrentRuleCall(currentEvalPath)
        && isChild(currentEvalPath)
        && currentEvalPath.size() == suspendService.getLastSuspensionEvalPath().size() + 1;
  }

  /**
   * In the same rule call it skips nodes nested under the last suspended node; in another call it
   * acts like step out, so returning from a rule pauses in the caller.
   */
  private boolean shouldSuspendForStepOver(Tree exprTree, AppianScriptContext context, EvalPath currentEvalPath) {
    if (inCurrentRuleCall(currentEvalPath)) {
      return !isChild(currentEvalPath);
    } else {
      return shouldSuspendForStepOut(exprTree, context, currentEvalPath);
    }
  }

  /**
   * Pauses only once outside the suspended call, at nodes with a source line that yield stack
   * frames.
   */
  private boolean shouldSuspendForStepOut(Tree exprTree, AppianScriptContext context, EvalPath currentEvalPath) {
    return isOutsideCurrentRuleCall(currentEvalPath)
        && hasSourceToJumpTo(exprTree)
        && hasStackFrames(exprTree, context, currentEvalPath);
  }

  public void clearStepState() {
    currentStepState = StepState.NONE;
  }

  @Override
  public void clearEvaluationCycleDebuggerState() {
    clearStepState();
  }

  public void forceStepInto() {
    step(StepState.FORCE_STEP_INTO);
  }

  public void stepInto() {
    step(StepState.STEP_INTO);
  }

  public void stepOut() {
    step(StepState.STEP_OUT);
  }

  public void stepOver() {
    step(StepState.STEP_OVER);
  }

  /**
   * The mode is set before resume so the woken evaluation sees it at its next shouldSuspend check.
   */
  private void step(StepState stepState) {
    this.currentStepState = stepState;
    suspendService.resume();
  }

  protected StepState getCurrentStepState() {
    return currentStepState;
  }

  private boolean inCurrentRuleCall(EvalPath currentEvalPath) {
    // Reference comparison: the same RuleState object means the same invocation, and both null
    // counts as the same.
    return suspendService.getLastSuspensionEvalPath().peekRuleState() == currentEvalPath.peekRuleState();
  }

  private boolean isChild(EvalPath currentEvalPath) {
    return currentEvalPath.startsWithIgnoreSegments(suspendService.getLastSuspensionEvalPath());
  }

  private boolean isOutsideCurrentRuleCall(EvalPath currentEvalPath) {
    // Outside means: not in the last suspension's rule call and not nested under that rule call's anchor
    if (inCurrentRuleCall(currentEvalPath)) {
      return false;
    } else {
      RuleState currentRuleState = suspendService.getLastSuspensionEvalPath().peekRuleState();
      if (currentRuleState != null) {
        return !currentEvalPath.startsWithIgnoreSegments(currentRuleState.getEvalPathAnchor());
      } else {
        // With no rule state at the last suspension, it was in top-level code, which holds every
        // other call.
        return false;
      }
    }
  }

  private boolean hasSourceToJumpTo(Tree exprTree) {
    TokenText source = exprTree.getSource();
    return source != null && source.getLine() >= 0;
  }

  private boolean hasStackFrames(Tree exprTree, AppianScriptContext context, EvalPath currentEvalPath) {
    // Reached only after hasSourceToJumpTo passed, so getSource() is non-null here.
    return stackFramesService.getSailStackFrames(context, currentEvalPath, exprTree.getSource().getLine()).length > 0;
  }
}
