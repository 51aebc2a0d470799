package com.torneno.debugger;

import com.appian.intellij.sail.debugger.io.command.ExpressionEvaluationCommand;
import com.appian.intellij.sail.debugger.io.command.ForceStepIntoCommand;
import com.appian.intellij.sail.debugger.io.command.StepIntoCommand;
import com.appian.intellij.sail.debugger.io.command.StepOutCommand;
import com.appian.intellij.sail.debugger.io.command.StepOverCommand;
import com.appian.intellij.sail.debugger.io.response.BreakpointReachedResponse;
import com.appian.intellij.sail.debugger.io.response.ExpressionEvaluationErrorResponseData;
import com.appian.intellij.sail.debugger.io.response.ExpressionEvaluationResponse;
import com.appian.intellij.sail.debugger.io.response.LogMessageResponse;
import com.torneno.core.expr.ExpressionEvaluator;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Value;
import com.torneno.debugger.action.DebuggerAction;
import com.torneno.debugger.action.DebuggerAllowedActions;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.torneno.debugger.DebugSession.breakpoint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of the debugging jobs, on the host example's sample (see HostExample for its lines).
 */
class DebuggerRulesTest {

    @Test
    void steps() throws Exception {
        try (DebugSession session = new DebugSession()) {
            session.setBreakpoints(breakpoint("outerRule", 5));
            // into stops at the very next node: the call's argument, then the called rule's first node
            assertEquals(List.of("break outerRule 5", "step outerRule 5", "step innerRule 1, outerRule 5"),
                    session.run(new StepIntoCommand(), new StepIntoCommand()));
            // force-into passes the argument that over skips and stops in the called rule
            assertEquals(List.of("break outerRule 5", "step innerRule 1, outerRule 5"),
                    session.run(new ForceStepIntoCommand()));

            session.setBreakpoints(breakpoint("innerRule", 2));
            // over skips the node nested in each item and stops back in the caller
            assertEquals(List.of("break innerRule 2, outerRule 5", "step innerRule 3, outerRule 5",
                            "step innerRule 3, outerRule 5", "step outerRule 6"),
                    session.run(new StepOverCommand(), new StepOverCommand(), new StepOverCommand()));
            // out stops only outside the suspended call
            assertEquals(List.of("break innerRule 2, outerRule 5", "step outerRule 6"), session.run(new StepOutCommand()));

            // a step sent while nothing is paused has nothing to step from
            session.send(new StepOverCommand());
            session.sync();
            assertEquals(List.of("break innerRule 2, outerRule 5"), session.run());
        }
    }

    @Test
    void breakpoints() throws Exception {
        try (DebugSession session = new DebugSession()) {
            // matched by rule name and SAIL line
            session.setBreakpoints(breakpoint("innerRule", 1), breakpoint("outerRule", 4));
            assertEquals(List.of("break outerRule 4", "break innerRule 1, outerRule 5"), session.run());

            // a line in a lambda counts for its rule; not hit again beneath the suspended node, but at the next item
            session.setBreakpoints(breakpoint("innerRule", 3).logExpr("fv!item"));
            assertEquals(List.of("break innerRule 3, outerRule 5: ann", "break innerRule 3, outerRule 5: bob"), session.run());

            session.setBreakpoints(breakpoint("innerRule", 3).logExpr("fv!item").conditionExpr("fv!item = \"bob\""));
            assertEquals(List.of("break innerRule 3, outerRule 5: bob"), session.run());
            session.setBreakpoints(breakpoint("innerRule", 3).conditionExpr("fv!item = \"cat\""));
            assertEquals(List.of(), session.run());
            session.setBreakpoints(breakpoint("innerRule", 3).conditionExpr("nope!name = 1"));
            assertEquals(List.of(), session.run());

            // a breakpoint beats a pending step; an action the host does not allow is skipped
            session.setBreakpoints(breakpoint("outerRule", 5), breakpoint("innerRule", 1));
            assertEquals(List.of("break outerRule 5", "break innerRule 1, outerRule 5"), session.run(new StepOverCommand()));
            assertEquals(List.of("break outerRule 5", "break innerRule 1, outerRule 5"),
                    session.run(new DebuggerAllowedActions(DebuggerAction.BREAKPOINT), new StepIntoCommand()));
            assertEquals(List.of(), session.run(new DebuggerAllowedActions(DebuggerAction.STEP)));

            // a log breakpoint reports at each node of its line without pausing
            session.setBreakpoints(breakpoint("innerRule", 3).suspend(false).logExpr("fv!item"));
            assertEquals(List.of("log: ann", "log: ann", "log: bob", "log: bob"), session.run());
        }

        // as the engine does, the evaluator asks the debugger before the log expression's node, on its line 1
        AtomicReference<DebuggerService> debugger = new AtomicReference<>();
        DebuggerEvaluator engine = (expression, context, evalPath) -> {
            debugger.get().checkForAndExecuteDebuggerActions(new Tree(new TokenText(1)), context, evalPath.child(0),
                    DebugSession.ALL_ACTIONS);
            return new ExpressionEvaluator().runWithContext(expression, context, evalPath);
        };
        try (DebugSession session = new DebugSession(engine)) {
            debugger.set(session.debuggerService);
            // the log expression's node is on the breakpoint's line, and no second action runs inside the first
            session.setBreakpoints(breakpoint("outerRule", 1).suspend(false).logExpr("\"here\""));
            assertEquals(List.of("log: here"), session.run());
        }
    }

    @Test
    void connection() throws Exception {
        try (DebugSession session = new DebugSession()) {
            session.setBreakpoints(breakpoint("outerRule", 5));
            Future<Value<?>> cycle = session.startCycle(DebugSession.ALL_ACTIONS);
            session.next(BreakpointReachedResponse.class);

            session.send(new ExpressionEvaluationCommand("nope!name", 0, 1));
            ExpressionEvaluationResponse evaluation = session.next(ExpressionEvaluationResponse.class);
            assertEquals("Could not evaluate: nope!name",
                    ((ExpressionEvaluationErrorResponseData) evaluation.getData()).getErrorMessage());

            session.send("not a command");
            assertTrue(session.next(LogMessageResponse.class).getMessage().contains("ClassCastException"));

            // disconnecting resumes the paused evaluation and clears breakpoints and frames
            session.disconnect();
            cycle.get(5, TimeUnit.SECONDS);
            assertNull(session.connect().getStackFrame());
            assertEquals(List.of(), session.run());
        }
    }
}
