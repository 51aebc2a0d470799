package com.torneno.debugger;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.debugger.action.DebuggerAllowedActions;

/**
 * What the expression engine calls while it evaluates: before each node, and once an evaluation
 * cycle has ended.
 */
public interface DebuggerService {
    void checkForAndExecuteDebuggerActions(Tree tree, AppianScriptContext scriptContext, EvalPath evalPath,
                                           DebuggerAllowedActions allowedActions);

    void clearEvaluationCycleDebuggerState();
}
