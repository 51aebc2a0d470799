/*
 * Maps a step-into command onto one call to the step service and returns an empty Optional, so the
 * delegate has nothing to send back.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.command.StepIntoCommand;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.debugger.services.StepService;

import java.util.Optional;

public class StepIntoHandler implements CommandHandler<StepIntoCommand> {
  private final StepService stepService;

  public StepIntoHandler(StepService stepService) {
    this.stepService = stepService;
  }

  @Override
  public Optional<SailDebuggerResponse> handle(final StepIntoCommand command) {
    // The command's fields are not read; only its type, reported by getCommandType, routes it
    // here.
    stepService.stepInto();
    return Optional.empty();
  }

  @Override
  public SailDebuggerCommandType getCommandType() {
    return SailDebuggerCommandType.STEP_INTO;
  }
}
