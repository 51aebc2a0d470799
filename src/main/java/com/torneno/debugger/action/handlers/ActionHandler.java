package com.torneno.debugger.action.handlers;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Tree;
import com.torneno.debugger.action.DebuggerAction;
import com.torneno.debugger.action.DebuggerActionResponse;

import java.util.Optional;

/**
 * This class handles a type of DebuggerAction, i.e. determines the appropriate DebuggerActionResponse
 * for the given DebuggerAction.
 * <p>
 * The ServerSailDebugThread will eventually execute the DebuggerActionResponse.
 */
public interface ActionHandler {
    /**
     * Takes the context before the tree, the reverse of ActionHandlerDelegate.handle.
     */
    Optional<DebuggerActionResponse> handle(AppianScriptContext scriptContext, Tree tree, EvalPath evalPath);

    /**
     * Key under which ActionHandlerDelegate registers this handler; two handlers with the same
     * action leave only the last one.
     */
    DebuggerAction getAction();
}
