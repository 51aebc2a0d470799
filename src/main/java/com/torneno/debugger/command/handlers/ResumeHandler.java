/*
 * Handles a resume command by discarding the cached stack frames and then telling the suspend
 * service to resume. It sends no reply.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.io.command.ResumeCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.debugger.services.StackFramesService;
import com.torneno.debugger.services.SuspendService;

import java.util.Optional;

public class ResumeHandler implements CommandHandler<ResumeCommand> {
    private final StackFramesService stackFramesService;
    private final SuspendService suspendService;

    public ResumeHandler(StackFramesService stackFramesService,
                         SuspendService suspendService) {
        this.suspendService = suspendService;
        this.stackFramesService = stackFramesService;
    }

    @Override
    public Optional<SailDebuggerResponse> handle(final ResumeCommand command) {
        // Clearing comes first, so the frames saved for this pause are already gone by the time
        // the suspend service lets execution continue.
        stackFramesService.clearStackFrames();
        suspendService.resume();
        return Optional.empty();
    }

    @Override
    public SailDebuggerCommandType getCommandType() {
        return SailDebuggerCommandType.RESUME;
    }
}
