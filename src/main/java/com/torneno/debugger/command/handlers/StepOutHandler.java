/*
 * Maps a step-out command onto one call to the step service and returns an empty Optional, so the
 * delegate has nothing to send back.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.command.StepOutCommand;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.debugger.services.StepService;

import java.util.Optional;

public class StepOutHandler implements CommandHandler<StepOutCommand> {
  private final StepService stepService;

  public StepOutHandler(StepService stepService) {
    this.stepService = stepService;
  }

  @Override
  public Optional<SailDebuggerResponse> handle(final StepOutCommand command) {
    // The command carries no data used here; only its type, reported by getCommandType, routes it
    // here.
    stepService.stepOut();
    return Optional.empty();
  }

  @Override
  public SailDebuggerCommandType getCommandType() {
    return SailDebuggerCommandType.STEP_OUT;
  }
}
