// Stand-in for the host expression engine (stubs/): the host's example, evaluating a sample rule pair under the debugger.
package com.torneno.core.example;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextTop;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.ExpressionEnvironment;
import com.torneno.core.expr.ExpressionEvaluator;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.bind.IdBindings;
import com.torneno.core.expr.bind.RuleBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.sail.UiSourceBindings;
import com.torneno.debugger.DebuggerService;
import com.torneno.debugger.SailDebuggerConfig;
import com.torneno.debugger.ServerSailDebugSocket;
import com.torneno.debugger.TestServerSailDebugSocket;
import com.torneno.debugger.action.DebuggerAction;
import com.torneno.debugger.action.DebuggerAllowedActions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Evaluates the sample below once for each line read from standard input, asking the debugger
 * before each node; the values are computed in Java. Each node's source line is its line here.
 * <pre>
 * outerRule                                          innerRule
 * 1 a!localVariables(                                1 a!forEach(
 * 2   local!count: 3,                                2   items: ri!names,
 * 3   local!names: {"ann", "bob"},                   3   expression: "hello " &amp; fv!item
 * 4   local!person: a!map(name: "ann", age: 41),     4 )
 * 5   local!greetings: rule!innerRule(names: local!names),
 * 6   local!greetings
 * 7 )
 * </pre>
 */
public class HostExample {
    private static final int SAIL_STACK_LIMIT = 100;

    private final DebuggerService debuggerService;
    private final DebuggerAllowedActions allowedActions;

    public HostExample(DebuggerService debuggerService, DebuggerAllowedActions allowedActions) {
        this.debuggerService = debuggerService;
        this.allowedActions = allowedActions;
    }

    /**
     * With the argument test, the debugger listens on the tests' port.
     */
    public static void main(String[] args) throws IOException {
        ServerSailDebugSocket socket = args.length > 0 && args[0].equals("test")
                ? new TestServerSailDebugSocket() : new ServerSailDebugSocket();
        DebuggerService debuggerService = SailDebuggerConfig.createDebuggerService(new ExpressionEvaluator(), socket);
        HostExample host = new HostExample(debuggerService,
                new DebuggerAllowedActions(DebuggerAction.BREAKPOINT, DebuggerAction.STEP));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("Press Enter to evaluate outerRule");
        while (input.readLine() != null) {
            System.out.println("outerRule returned " + host.runCycle());
        }
    }

    /**
     * One evaluation cycle: outerRule under a top context that is in evaluation mode.
     */
    public Value<?> runCycle() {
        try {
            IdBindings topBindings = new IdBindings();
            topBindings.put(UiSourceBindings.FLOW_IS_EVAL, Type.BOOLEAN.valueOf(1));
            AppianScriptContext top = new AppianScriptContextTop(topBindings, new ExpressionEnvironment(SAIL_STACK_LIMIT));
            return outerRule(top, EvalPath.init());
        } finally {
            debuggerService.clearEvaluationCycleDebuggerState();
        }
    }

    private Value<?> outerRule(AppianScriptContext caller, EvalPath callPath) {
        RuleBindings bindings = new RuleBindings("outerRule", "outer-rule", false, 0);
        AppianScriptContext context = new AppianScriptContext(bindings, caller);
        EvalPath body = callPath.enterRule("outerRule");
        node(1, context, body);
        node(2, context, body.child(0));
        bindings.put(new Id("local", "count"), Type.INTEGER.valueOf(3));
        node(3, context, body.child(1));
        Value<?> names = Type.LIST_OF_STRING.valueOf(new Object[] {"ann", "bob"});
        bindings.put(new Id("local", "names"), names);
        node(4, context, body.child(2));
        Dictionary person = new Dictionary(new String[] {"name", "age"},
                new Value<?>[] {Type.STRING.valueOf("ann"), Type.INTEGER.valueOf(41)});
        bindings.put(new Id("local", "person"), Type.DICTIONARY.valueOf(person));
        EvalPath call = body.child(3);
        node(5, context, call);
        node(5, context, call.child(0));
        Value<?> greetings = innerRule(context, call, names);
        bindings.put(new Id("local", "greetings"), greetings);
        node(6, context, body.child(4));
        return greetings;
    }

    private Value<?> innerRule(AppianScriptContext caller, EvalPath callPath, Value<?> names) {
        RuleBindings bindings = new RuleBindings("innerRule", "inner-rule", false, 5);
        bindings.put(new Id("ri", "names"), names);
        AppianScriptContext context = new AppianScriptContext(bindings, caller);
        EvalPath body = callPath.enterRule("innerRule");
        node(1, context, body);
        node(2, context, body.child(0));
        Object[] items = (Object[]) names.getValue();
        Object[] greetings = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            RuleBindings item = new RuleBindings(null, null, true, 3);
            item.put(new Id("fv", "item"), Type.STRING.valueOf(items[i]));
            AppianScriptContext itemContext = new AppianScriptContext(item, context);
            EvalPath expression = body.child(1).child(i);
            node(3, itemContext, expression);
            node(3, itemContext, expression.child(1));
            greetings[i] = "hello " + items[i];
        }
        return Type.LIST_OF_STRING.valueOf(greetings);
    }

    private void node(int line, AppianScriptContext context, EvalPath evalPath) {
        debuggerService.checkForAndExecuteDebuggerActions(new Tree(new TokenText(line)), context, evalPath, allowedActions);
    }
}
