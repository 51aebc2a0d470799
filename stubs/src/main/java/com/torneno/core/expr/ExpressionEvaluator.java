// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.debugger.DebuggerEvaluator;

import java.util.Objects;

/**
 * Evaluates the small expressions a debugger asks for: domain!name, integer, "text", true and
 * false literals, and a = b.
 */
public class ExpressionEvaluator implements DebuggerEvaluator {

    @Override
    public Value runWithContext(String expression, AppianScriptContext context, EvalPath evalPath) {
        if (expression == null || expression.isBlank()) {
            return Type.STRING.nullValue();
        }
        String text = expression.trim();
        int equals = indexOfEqualsOutsideText(text);
        if (equals >= 0) {
            Value<?> left = runWithContext(text.substring(0, equals), context, evalPath);
            Value<?> right = runWithContext(text.substring(equals + 1), context, evalPath);
            boolean same = left.getType() == right.getType() && Objects.deepEquals(left.getValue(), right.getValue());
            return Type.BOOLEAN.valueOf(same ? 1 : 0);
        }
        if (text.matches("-?\\d+")) {
            return Type.INTEGER.valueOf(Integer.valueOf(text));
        }
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return Type.STRING.valueOf(text.substring(1, text.length() - 1));
        }
        if (text.equals("true") || text.equals("false")) {
            return Type.BOOLEAN.valueOf(text.equals("true") ? 1 : 0);
        }
        if (text.matches("\\w+!\\w+")) {
            for (AppianScriptContext scope = context; scope != null; scope = scope.getAppianScriptParent()) {
                Value<?> value = scope.getBindings().get(text);
                if (value != null) {
                    return value;
                }
            }
        }
        throw new IllegalArgumentException("Could not evaluate: " + text);
    }

    private static int indexOfEqualsOutsideText(String text) {
        boolean inText = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                inText = !inText;
            } else if (c == '=' && !inText) {
                return i;
            }
        }
        return -1;
    }
}
