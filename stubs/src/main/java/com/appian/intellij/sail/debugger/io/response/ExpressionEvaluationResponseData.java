// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.io.response;

import java.io.Serializable;

/**
 * The outcome of evaluating an expression in a frame: a success or an error.
 */
public abstract class ExpressionEvaluationResponseData implements Serializable {
}
