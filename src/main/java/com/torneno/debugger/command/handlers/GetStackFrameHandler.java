/*
 * Answers a request for the descriptor of one stack frame, chosen by the command's stack index. It
 * always replies and echoes the command's transaction id.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;
import com.appian.intellij.sail.debugger.io.command.GetStackFrameCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.response.GetStackFrameResponse;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.debugger.SailStackFrame;
import com.torneno.debugger.services.StackFramesService;

import java.util.Optional;

public class GetStackFrameHandler implements CommandHandler<GetStackFrameCommand> {
    private final StackFramesService stackFramesService;

    public GetStackFrameHandler(StackFramesService stackFramesService) {
        this.stackFramesService = stackFramesService;
    }

    @Override
    public Optional<SailDebuggerResponse> handle(GetStackFrameCommand command) {
        int stackIndex = command.getStackIndex();
        long transactionId = command.getTransactionId();

        try {
            // Both the frame lookup and the descriptor read are inside the try, so any exception
            // they throw leads to the fallback reply below instead of propagating.
            SailStackFrame currentStackFrame = stackFramesService.getStackFrameAtIndex(stackIndex);
            SailStackFrameDescriptor sailStackFrameDescriptor = currentStackFrame.getSailStackFrameDescriptor();
            // A descriptor that is itself null is passed through unchanged, so the client sees the
            // same null it sees when the lookup fails.
            return Optional.of(new GetStackFrameResponse(sailStackFrameDescriptor, transactionId));
        } catch (Exception e) {
            // If the stack frame cannot be read, we return a response without a descriptor
            return Optional.of(new GetStackFrameResponse(null, transactionId));
        }
    }

    @Override
    public SailDebuggerCommandType getCommandType() {
        return SailDebuggerCommandType.GET_STACK_FRAME;
    }
}
