/*
 * Maps a step-over command onto one call to the step service and returns an empty Optional, so the
 * delegate has nothing to send back.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.command.StepOverCommand;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.debugger.services.StepService;

import java.util.Optional;

public class StepOverHandler implements CommandHandler<StepOverCommand> {
  private final StepService stepService;

  public StepOverHandler(StepService stepService) {
    this.stepService = stepService;
  }

  @Override
  public Optional<SailDebuggerResponse> handle(final StepOverCommand command) {
    // The command's fields are not read; only its type, reported by getCommandType, routes it
    // here.
    stepService.stepOver();
    return Optional.empty();
  }

  @Override
  public SailDebuggerCommandType getCommandType() {
    return SailDebuggerCommandType.STEP_OVER;
  }
}
