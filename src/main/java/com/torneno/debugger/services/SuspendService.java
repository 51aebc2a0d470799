/*
 * Parks an evaluation thread at a breakpoint until another thread resumes it, using one
 * ReentrantLock and its Condition. runAndSuspendIfNotSuspended takes the lock without blocking,
 * runs the caller's runnable, then awaits the condition, which releases the lock while paused.
 * resume takes the lock and signals. Only after waking are the eval path and flow evaluation mode
 * recorded for later comparison. At most one thread is suspended at a time; later arrivals skip
 * the runnable.
 */
package com.torneno.debugger.services;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.sail.UiSourceBindings;

import java.util.Objects;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuspendService implements DebuggerStatefulService, EvaluationCycleDebuggerStatefulService {
  private static final Logger LOG = LoggerFactory.getLogger(SuspendService.class);
  private final ReentrantLock suspendLock = new ReentrantLock();
  private final Condition resumeCondition = suspendLock.newCondition();
  private EvalPath lastSuspensionEvalPath;
  private EvaluationMode lastSuspensionEvaluationMode;

  private enum EvaluationMode {
    EVAL,
    SAVE;
  }

  public void runAndSuspendIfNotSuspended(Runnable runnable, AppianScriptContext context, EvalPath evalPath) {
    // tryLock rather than lock, so evaluation never blocks while another suspension exists.
    if (canAndDidAcquireLock()) {
      try {
        runnable.run();
        suspend(); // if resume() is called by another thread, the execution will continue here after await().
        // Recorded after waking, so these describe the point just resumed from, used by the next
        // step checks.
        lastSuspensionEvaluationMode = getEvaluationMode(context);
        lastSuspensionEvalPath = evalPath;
      } catch (InterruptedException e) {
        LOG.debug("Suspension was interrupted");
      } catch (Exception e) {
        LOG.error("There was an error in executing the debug runnable", e);
      } finally {
        LOG.debug("Releasing the lock");
        // await reacquires the lock before returning or throwing, so this unlock is always paired.
        suspendLock.unlock(); // release the lock, even in face of an exception or interruption
      }
    } else {
      LOG.debug("Unable to acquire the lock. Not executing the runnable");
    }
  }

  public void resume() {
    suspendLock.lock();
    try {
      resumeCondition.signalAll();
    } finally {
      LOG.debug("Releasing the lock");
      suspendLock.unlock();
    }
  }

  @Override
  public void clearState() {
    // Resuming on clear keeps a paused evaluation from staying parked.
    this.resume();
  }

  @Override
  public void clearEvaluationCycleDebuggerState() {
    this.lastSuspensionEvalPath = null;
    this.lastSuspensionEvaluationMode = null;
  }

  public EvalPath getLastSuspensionEvalPath() {
    return lastSuspensionEvalPath;
  }

  public boolean doesEvaluationModeMatchLastSuspension(AppianScriptContext context) {
    // Both null, as with no flag bound or no suspension yet, counts as a match.
    return Objects.equals(lastSuspensionEvaluationMode, getEvaluationMode(context));
  }

  private boolean canAndDidAcquireLock() {
    if (!suspendLock.tryLock()) {
      LOG.debug("Lock is held by another thread");
      return false;
    } else if (suspendLock.hasWaiters(resumeCondition)) {
      LOG.debug("Acquired lock but there are threads already waiting on lock. Releasing the lock");
      suspendLock.unlock();
      return false;
    } else {
      return true;
    }
  }

  void suspend() throws InterruptedException {
    resumeCondition.await();
  }

  private EvaluationMode getEvaluationMode(AppianScriptContext context) {
    // The flag is read from the top-level parent's bindings; a null value means neither mode.
    Value inEvalMode = context.getAppianTopParent().getBindings().get(UiSourceBindings.FLOW_IS_EVAL);
    if (Value.isNull(inEvalMode)) {
      return null;
    }
    return inEvalMode.booleanValue() ? EvaluationMode.EVAL : EvaluationMode.SAVE;
  }

  ReentrantLock getSuspendLock() {
    return suspendLock;
  }

  Condition getResumeCondition() {
    return resumeCondition;
  }
}
