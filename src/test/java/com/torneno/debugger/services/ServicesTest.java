/*
 * Tests the services directly on hand-built scopes, with no socket or client. It covers stack
 * frames from a chain of contexts, bindings converted from a dictionary, suspension that blocks a
 * thread until state is cleared, and stepping from top-level code. Scopes are contexts chained
 * under a shared top context, and each one holds its own local!x. The pause helper blocks a thread
 * inside the suspend service, so later calls meet a suspension that already exists.
 */
package com.torneno.debugger.services;

import com.appian.intellij.sail.debugger.data.SailBinding;
import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.HasIndexableProperties;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextTop;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.ExpressionEnvironment;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.bind.IdBindings;
import com.torneno.core.expr.bind.RuleBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.sail.UiSourceBindings;
import com.torneno.debugger.SailStackFrame;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class ServicesTest {

    private static final AppianScriptContext TOP = top();

    @Test
    void stackFrames() {
        // Three nested scopes: two rules and an unnamed lambda scope inside inner, holding local!x
        // as 1, 2 and 3.
        AppianScriptContext outer = scope(TOP, new RuleBindings("outer", "o", false, 0), 1);
        AppianScriptContext inner = scope(outer, new RuleBindings("inner", "i", false, 7), 2);
        AppianScriptContext lambda = scope(inner, new RuleBindings(null, null, true, 9), 3);
        EvalPath call = EvalPath.init().enterRule("outer").child(2);
        EvalPath node = call.enterRule("inner").child(0);
        StackFramesService service = new StackFramesService(new SailBindingsService());

        SailStackFrame[] frames = service.getSailStackFrames(lambda, node, 9);
        assertEquals(List.of("inner 9 0 [Top Level Bindings={ui!flowIsEval=true}, local!x=3]",
                        "outer 7 1 [Top Level Bindings={ui!flowIsEval=true}, local!x=1]"),
                Arrays.stream(frames).map(ServicesTest::describe).toList());
        // Frames keep the path objects themselves, not copies: the innermost holds the node's
        // path, and the outer one holds the path of the call into inner.
        assertSame(node, frames[0].getEvalPath());
        assertSame(call, frames[1].getEvalPath());
        // the top scope allows one rule frame
        assertEquals(1, service.getSailStackFramesWithoutBindings(lambda, node, 9).length);
    }

    @Test
    void bindings() {
        // One entry per conversion case: a list, encrypted and password text, a null, a parse
        // tree, a variant wrapping text, and a value stored as a Node.
        Dictionary record = new Dictionary(
                new String[] {"names", "secret", "pin", "none", "tree", "any", "props"},
                new Value<?>[] {Type.LIST_OF_STRING.valueOf(new Object[] {"ann", "bob"}), Type.ENCRYPTED_TEXT.valueOf("s3"),
                        Type.PASSWORD.valueOf("1234"), Type.STRING.nullValue(), Type.PARSE_TREE.valueOf(new Node("a + b")),
                        Type.VARIANT.valueOf(Type.STRING.valueOf("x")),
                        // a value whose storage has indexable properties
                        Type.STRING.valueOf(new Node("c"))});

        SailBinding binding = new SailBindingsService().convertToSailBinding(Type.DICTIONARY.valueOf(record));
        // Expected in show's format, name[*]:type=value[children]. A list gets one child per item,
        // numbered from 1, and both secret kinds show fixed hidden text. A variant is marked with
        // * and shows its inner type, and indexable storage lists its properties as children.
        assertEquals(List.of("names:List of Text={ann, bob}[1:Text=ann, 2:Text=bob]",
                        "secret:Encrypted Text=[encrypted value hidden]", "pin:Password=[password value hidden]",
                        "none:Text=null", "tree:Expression=Node[text=a + b]", "any*:Text=x",
                        "props:Text=Node[text=c][text:Text=c]"),
                binding.getNestedValues().stream().map(ServicesTest::show).toList());
    }

    @Test
    void suspension() throws Exception {
        SuspendService service = new SuspendService();
        EvalPath path = EvalPath.init().child(0);
        // A first thread is now blocked in the suspend service on path.
        Thread paused = pause(service, path);

        AtomicBoolean secondRan = new AtomicBoolean();
        // A second call during the suspension neither runs its action nor blocks: it must return
        // within five seconds, and secondRan stays false.
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> service.runAndSuspendIfNotSuspended(() -> secondRan.set(true), TOP, path));
        assertFalse(secondRan.get());

        // clearState releases the paused thread, and the last suspension path is still the same
        // object afterwards.
        service.clearState();
        paused.join(5000);
        assertFalse(paused.isAlive());
        assertSame(path, service.getLastSuspensionEvalPath());
    }

    @Test
    void stepsFromTopLevelCode() throws Exception {
        SuspendService suspendService = new SuspendService();
        StepService service = new StepService(new StackFramesService(new SailBindingsService()), suspendService);
        // paused at a node of top-level code, outside any rule, that calls a rule
        EvalPath call = EvalPath.init().child(0);
        // stepOver is issued while the pause on the top-level node is held, and join waits up to
        // five seconds for that thread.
        Thread paused = pause(suspendService, call);
        service.stepOver();
        paused.join(5000);

        AppianScriptContext rule = scope(TOP, new RuleBindings("outer", "o", false, 1), 1);
        EvalPath inRule = call.enterRule("outer").child(0);
        Tree line = new Tree(new TokenText(1));
        // Neither the step over nor the later step out stops at the first node inside the rule
        // called from top-level code.
        assertFalse(service.shouldSuspend(line, rule, inRule));
        service.stepOut();
        assertFalse(service.shouldSuspend(line, rule, inRule));
    }

    /**
     * Starts a thread that suspends on path, then polls every 5 ms until the thread is WAITING, so
     * the caller acts only once the suspension is in place.
     */
    private static Thread pause(SuspendService service, EvalPath path) throws InterruptedException {
        Thread paused = new Thread(() -> service.runAndSuspendIfNotSuspended(() -> { }, TOP, path));
        paused.start();
        while (paused.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        return paused;
    }

    private static AppianScriptContext top() {
        IdBindings bindings = new IdBindings();
        // ui!flowIsEval set to true here shows up as the Top Level Bindings entry of every frame.
        bindings.put(UiSourceBindings.FLOW_IS_EVAL, Type.BOOLEAN.valueOf(1));
        return new AppianScriptContextTop(bindings, new ExpressionEnvironment(1));
    }

    /**
     * Puts local!x into the given bindings before wrapping them in a context under parent, so each
     * scope carries its own x.
     */
    private static AppianScriptContext scope(AppianScriptContext parent, RuleBindings bindings, int x) {
        bindings.put(new Id("local", "x"), Type.INTEGER.valueOf(x));
        return new AppianScriptContext(bindings, parent);
    }

    /**
     * Renders a frame as rule, line, stack position and each binding's name=value.
     */
    private static String describe(SailStackFrame frame) {
        SailStackFrameDescriptor descriptor = frame.getSailStackFrameDescriptor();
        return descriptor.getRuleName() + " " + descriptor.getSailLineNumber() + " " + descriptor.getStackPosition() + " "
                + descriptor.getBindings().stream().map(b -> b.getName() + "=" + b.getStringValue()).toList();
    }

    /**
     * Recursive: children are shown in brackets after the value, and nothing is added when
     * getNestedValues is null.
     */
    private static String show(SailBinding binding) {
        return binding.getName() + (binding.isVariant() ? "*" : "") + ":" + binding.getType() + "=" + binding.getStringValue()
                + (binding.getNestedValues() == null ? ""
                : binding.getNestedValues().stream().map(ServicesTest::show).collect(Collectors.joining(", ", "[", "]")));
    }

    /**
     * A record with one text property. Its record toString gives the Node[text=...] seen in the
     * expected strings.
     */
    private record Node(String text) implements HasIndexableProperties {
        @Override
        public Map<String, Value> getAllProperties() {
            return Map.of("text", Type.STRING.valueOf(text));
        }
    }
}
