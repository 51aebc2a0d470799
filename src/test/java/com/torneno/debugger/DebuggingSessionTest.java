package com.torneno.debugger;

import com.appian.intellij.sail.debugger.data.SailBinding;
import com.appian.intellij.sail.debugger.io.command.ExpressionEvaluationCommand;
import com.appian.intellij.sail.debugger.io.command.ResumeCommand;
import com.appian.intellij.sail.debugger.io.command.StepOverCommand;
import com.appian.intellij.sail.debugger.io.response.BreakpointReachedResponse;
import com.appian.intellij.sail.debugger.io.response.ExpressionEvaluationResponse;
import com.appian.intellij.sail.debugger.io.response.ExpressionEvaluationSuccessResponseData;
import com.appian.intellij.sail.debugger.io.response.StepResponse;
import com.torneno.core.expr.portable.Value;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static com.torneno.debugger.DebugSession.breakpoint;
import static com.torneno.debugger.DebugSession.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DebuggingSessionTest {

    @Test
    void breakpointFramesEvaluationStepAndResume() throws Exception {
        try (DebugSession session = new DebugSession()) {
            session.setBreakpoints(breakpoint("outerRule", 5));
            Future<Value<?>> cycle = session.startCycle(DebugSession.ALL_ACTIONS);

            // next is used here instead of run, so the test sends its own commands while the cycle
            // stays paused.
            BreakpointReachedResponse reached = session.next(BreakpointReachedResponse.class);
            assertEquals("break outerRule 5", describe(reached));
            assertEquals(List.of("Top Level Bindings", "local!count", "local!names", "local!person"),
                    reached.getStackFrames().get(0).getBindings().stream().map(SailBinding::getName).toList());

            session.send(new ExpressionEvaluationCommand("local!count", 0, 7));
            ExpressionEvaluationResponse evaluation = session.next(ExpressionEvaluationResponse.class);
            // The transaction id 7 comes back unchanged, which lets a client match an answer to
            // its request.
            assertEquals(7, evaluation.getTransactionId());
            assertEquals("3", ((ExpressionEvaluationSuccessResponseData) evaluation.getData()).getResult().getStringValue());

            session.send(new StepOverCommand());
            assertEquals("step outerRule 6", describe(session.next(StepResponse.class)));
            // After the step the evaluation is paused again, so the cycle has not finished.
            assertFalse(cycle.isDone());

            session.send(new ResumeCommand());
            // Resume lets the sample finish, and its value is the list built from both names.
            assertEquals("{hello ann, hello bob}", cycle.get(5, TimeUnit.SECONDS).toString());
        }
    }
}
