/*
 * Translates a force-step-into command into a single call on the step service and returns an empty
 * Optional, so the delegate sends no direct reply.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.io.command.ForceStepIntoCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.debugger.services.StepService;

import java.util.Optional;

public class ForceStepIntoHandler implements CommandHandler<ForceStepIntoCommand> {
  private final StepService stepService;

  public ForceStepIntoHandler(StepService stepService) {
    this.stepService = stepService;
  }

  @Override
  public Optional<SailDebuggerResponse> handle(final ForceStepIntoCommand command) {
    // The command's own fields are not read; only its type selects this handler.
    stepService.forceStepInto();
    return Optional.empty();
  }

  @Override
  public SailDebuggerCommandType getCommandType() {
    return SailDebuggerCommandType.FORCE_STEP_INTO;
  }
}
