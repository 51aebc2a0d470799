/*
 * Evaluates an expression typed in the debugger against a chosen stack frame and replies with
 * either the converted result or an error message. The frame at the command's stack index supplies
 * both the script context and the eval path. The evaluation service computes a value, and the
 * bindings service converts it for the client. The command's transaction id is copied into the
 * reply.
 */
package com.torneno.debugger.command.handlers;

import com.appian.intellij.sail.debugger.io.command.ExpressionEvaluationCommand;
import com.appian.intellij.sail.debugger.io.command.SailDebuggerCommandType;
import com.appian.intellij.sail.debugger.io.response.ExpressionEvaluationErrorResponseData;
import com.appian.intellij.sail.debugger.io.response.ExpressionEvaluationResponse;
import com.appian.intellij.sail.debugger.io.response.ExpressionEvaluationResponseData;
import com.appian.intellij.sail.debugger.io.response.ExpressionEvaluationSuccessResponseData;
import com.appian.intellij.sail.debugger.io.response.SailDebuggerResponse;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Value;
import com.torneno.debugger.SailStackFrame;
import com.torneno.debugger.services.EvaluationService;
import com.torneno.debugger.services.SailBindingsService;
import com.torneno.debugger.services.StackFramesService;
import com.google.common.base.Strings;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluationHandler implements CommandHandler<ExpressionEvaluationCommand> {
    private static final Logger LOG = LoggerFactory.getLogger(EvaluationHandler.class);

    private final EvaluationService evaluationService;
    private final SailBindingsService sailBindingsService;
    private final StackFramesService stackFramesService;

    public EvaluationHandler(EvaluationService evaluationService,
                             SailBindingsService sailBindingsService,
                             StackFramesService stackFramesService) {
        this.evaluationService = evaluationService;
        this.sailBindingsService = sailBindingsService;
        this.stackFramesService = stackFramesService;
    }

    @Override
    public Optional<SailDebuggerResponse> handle(ExpressionEvaluationCommand command) {
        String expression = command.getExpression();
        int stackIndex = command.getStackIndex();
        long transactionId = command.getTransactionId();

        // The frame lookup sits outside the try block, so a failure here propagates to the caller
        // instead of becoming an error response.
        SailStackFrame currentStackFrame = stackFramesService.getStackFrameAtIndex(stackIndex);
        AppianScriptContext scriptContext = currentStackFrame.getContext();
        EvalPath evalPath = currentStackFrame.getEvalPath();

        ExpressionEvaluationResponseData responseData;
        try {
            Value<String> evalResultValue = evaluationService.evaluateExpressionToValue(scriptContext, evalPath, expression);
            responseData = new ExpressionEvaluationSuccessResponseData(sailBindingsService.convertToSailBinding(evalResultValue));
        } catch (Exception e) {
            LOG.error("Exception occurred while evaluating an expression in the SAIL debugger", e);

            String errorMessage = e.getMessage();
            // When the exception has a null or empty message, a fixed text pointing to the
            // appserver log is sent instead, so the client never shows a blank error.
            responseData = new ExpressionEvaluationErrorResponseData(
                    Strings.isNullOrEmpty(errorMessage)
                            ? "Exception occurred while evaluating the expression; check the appserver log for more info"
                            : errorMessage);
        }

        // Success and error both end in the same response type, carrying the original transaction
        // id, so the client can match the reply to its request.
        ExpressionEvaluationResponse response = new ExpressionEvaluationResponse(responseData, transactionId);
        return Optional.of(response);
    }

    @Override
    public SailDebuggerCommandType getCommandType() {
        return SailDebuggerCommandType.EXPRESSION_EVALUATION;
    }
}
