/*
 * Builds the debugger call stack from a chain of script contexts when evaluation suspends, and
 * keeps the latest stack for lookup by index. The walk runs from the innermost context up to the
 * top. Each non-lambda rule binding closes a frame holding the rule name, current line, position
 * and the bindings gathered since the previous frame. After each frame, the line becomes the
 * rule's call line in its parent source, and the eval path moves to where that rule was called.
 * updateStackFramesForBreakpoint stores a stack for suspend breakpoints and clears it otherwise.
 * clearState also clears it, and a variant without bindings caps depth at the configured stack
 * limit.
 */
package com.torneno.debugger.services;

import com.appian.intellij.sail.debugger.data.SailBinding;
import com.appian.intellij.sail.debugger.data.SailBreakpoint;
import com.appian.intellij.sail.debugger.data.SailStackFrameDescriptor;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextTop;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.bind.IdBindings;
import com.torneno.core.expr.bind.RuleBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.sail.UiSourceBindings;
import com.torneno.debugger.SailStackFrame;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Service to handle operations related to Stack Frames
 */
public class StackFramesService implements DebuggerStatefulService {

    /**
     * Bindings that only appear in the top level script
     */
    private static final String[] TOP_LEVEL_BINDING_VARIABLES = {UiSourceBindings.FLOW_IS_EVAL.toString(),
            UiSourceBindings.DATA_RECORD_FIELDS.toString(), UiSourceBindings.DATA_RECORD_RELATIONSHIPS.toString()};

    private final SailBindingsService sailBindingsService;
    /**
     * An immutable snapshot, replaced as a whole; index 0 is the innermost frame.
     */
    private List<SailStackFrame> stackFramesAtSuspensionPoint;

    public StackFramesService(SailBindingsService sailBindingsService) {
        this.sailBindingsService = sailBindingsService;
        stackFramesAtSuspensionPoint = ImmutableList.of();
    }

    public void clearStackFrames() {
        stackFramesAtSuspensionPoint = ImmutableList.of();
    }

    @Override
    public void clearState() {
        clearStackFrames();
    }

    public SailStackFrame getStackFrameAtIndex(int index) {
        // An index at or beyond the size throws IllegalArgumentException; a negative index passes
        // this check and fails in the list's get.
        if (stackFramesAtSuspensionPoint.size() > index) {
            return stackFramesAtSuspensionPoint.get(index);
        }
        throw new IllegalArgumentException("The index requested does not exist");
    }

    public void setStackFramesAtSuspensionPoint(
            AppianScriptContext scriptContext,
            EvalPath evalPath,
            int breakpointSailLineNumber) {
        stackFramesAtSuspensionPoint =
                ImmutableList.copyOf(getSailStackFrames(scriptContext, evalPath, breakpointSailLineNumber));
    }

    /**
     * Package-private varargs setter that stores the given frames as they are.
     */
    void setStackFramesAtSuspensionPoint(SailStackFrame... stackFrames) {
        stackFramesAtSuspensionPoint = ImmutableList.copyOf(stackFrames);
    }

    public List<SailStackFrame> getStackFramesAtSuspensionPoint() {
        return stackFramesAtSuspensionPoint;
    }

    /**
     * Gets the current stack from the encoded Script Context
     *
     * @param scriptContext           ScriptContext to form the stack from
     * @param evalPath                EvalPath of the current breakpoint
     * @param breakpointSailLineNumber line number of the breakpoint
     * @return The current stack of the suspended evaluation
     */
    public SailStackFrame[] getSailStackFrames(AppianScriptContext scriptContext, EvalPath evalPath,
                                               int breakpointSailLineNumber) {

        List<SailStackFrame> sailStackFrames = new ArrayList<>();
        int stackPosition = 0;
        // The innermost frame shows the breakpoint's line; each outer frame shows the line where
        // its inner rule was called.
        int sailLineNumber = breakpointSailLineNumber;
        // Each frame records the context where its line was reached: the suspended context for the
        // innermost frame, then the parent of the previous rule's context.
        AppianScriptContext scriptContextToRecord = scriptContext;
        // Gathers the bindings of every context between frames, including lambdas and non-rule
        // contexts, so they appear in the frame of the enclosing rule.
        AppianBindings compositeBindings = new AppianBindings();
        // Computed once from the top parent and prepended to every frame.
        Optional<SailBinding> topLevelBinding = getTopLevelBinding(scriptContext);

        EvalPath parentEvalPath = evalPath;
        while (scriptContext != null) {
            AppianBindings newBindings = scriptContext.getBindings();
            // Uses putIfAbsent and inner contexts are added first, so when one Id is bound at
            // several levels, the innermost value is shown.
            addToCompositeBindings(compositeBindings, newBindings);

            if (newBindings instanceof RuleBindings) {
                RuleBindings ruleBindings = (RuleBindings) newBindings;
                if (!ruleBindings.isLambda()) {
                    String ruleName = ruleBindings.getRuleName();
                    // Converted when the frame closes, so it includes this rule's own bindings and
                    // those of the inner non-rule contexts.
                    List<SailBinding> stackFrameBindings = sailBindingsService.convertToSailBindings(compositeBindings);
                    // Top-level bindings always appear as the first entry of each frame.
                    topLevelBinding.ifPresent(binding -> prependBinding(stackFrameBindings, binding));
                    SailStackFrameDescriptor descriptor =
                            new SailStackFrameDescriptor(ruleName, sailLineNumber, stackPosition++,
                                    stackFrameBindings);
                    SailStackFrame sailStackFrame =
                            new SailStackFrame(descriptor, scriptContextToRecord, parentEvalPath,
                                    ruleBindings.getRuleUuid());
                    sailStackFrames.add(sailStackFrame);
                    sailLineNumber = ruleBindings.getLineNumberInParentSource();
                    scriptContextToRecord = scriptContext.getAppianScriptParent();
                    parentEvalPath = getParentEvalPath(parentEvalPath, ruleName);
                    // A fresh collection, so the next outer frame does not repeat bindings already
                    // shown in inner frames.
                    compositeBindings = new AppianBindings();
                }
            }

            // Every context is visited, including those above the last rule, but frames are only
            // added at rule bindings.
            scriptContext = scriptContext.getAppianScriptParent();
        }
        return sailStackFrames.toArray(new SailStackFrame[0]);
    }

    /**
     * Gets the current stack from the encoded Script Context
     * Does NOT calculate any of the bindings
     *
     * @param scriptContext           ScriptContext to form the stack from
     * @param evalPath                EvalPath of the current breakpoint
     * @param breakpointSailLineNumber line number of the breakpoint
     * @return The current stack of the suspended evaluation
     */
    public SailStackFrame[] getSailStackFramesWithoutBindings(
            AppianScriptContext scriptContext,
            EvalPath evalPath,
            int breakpointSailLineNumber) {

        List<SailStackFrame> sailStackFrames = new ArrayList<>();
        int stackPosition = 0;
        int sailLineNumber = breakpointSailLineNumber;
        AppianScriptContext scriptContextToRecord = scriptContext;
        EvalPath parentEvalPath = evalPath;

        // The context is used before the loop, so a null scriptContext throws here rather than
        // returning an empty stack.
        int sailStackLimit = scriptContext.getExpressionEnvironment()
                .getSettingsProvider()
                .getSailConfiguration()
                .getSailStackLimit();

        // The walk stops once the number of rule frames reaches the limit; lambdas and other
        // contexts do not count toward it.
        while (scriptContext != null && stackPosition < sailStackLimit) {
            AppianBindings newBindings = scriptContext.getBindings();

            if (newBindings instanceof RuleBindings) {
                RuleBindings ruleBindings = (RuleBindings) newBindings;
                if (!ruleBindings.isLambda()) {
                    String ruleName = ruleBindings.getRuleName();
                    SailStackFrameDescriptor descriptor =
                            new SailStackFrameDescriptor(ruleName, sailLineNumber, stackPosition++,
                                    Collections.emptyList());
                    SailStackFrame sailStackFrame =
                            new SailStackFrame(descriptor, scriptContextToRecord, parentEvalPath,
                                    ruleBindings.getRuleUuid());
                    sailStackFrames.add(sailStackFrame);
                    sailLineNumber = ruleBindings.getLineNumberInParentSource();
                    scriptContextToRecord = scriptContext.getAppianScriptParent();
                    parentEvalPath = getParentEvalPath(parentEvalPath, ruleName);
                }
            }

            scriptContext = scriptContext.getAppianScriptParent();
        }
        return sailStackFrames.toArray(new SailStackFrame[0]);
    }

    private Optional<SailBinding> getTopLevelBinding(AppianScriptContext scriptContext) {
        // A missing top parent, or one with no bindings, yields no top-level binding at all.
        AppianScriptContextTop appianTopParent = scriptContext.getAppianTopParent();
        AppianBindings topParentBindings = appianTopParent != null ? appianTopParent.getBindings() : null;
        if (topParentBindings != null) {
            // Keeps only the variables bound to a non-null value; names and values stay aligned by
            // index for the dictionary.
            String[] topLevelBindingVariablesFiltered = Arrays.stream(TOP_LEVEL_BINDING_VARIABLES)
                    .filter(s -> topParentBindings.get(s) != null)
                    .toArray(String[]::new);
            Value[] topLevelBindingValues = Arrays.stream(topLevelBindingVariablesFiltered)
                    .map(((IdBindings) topParentBindings)::get)
                    .toArray(Value[]::new);

            // Wrapped as a dictionary so that each variable shows as a nested child; when none are
            // bound, an empty dictionary binding is still returned.
            Dictionary topLevelDictionary = new Dictionary(topLevelBindingVariablesFiltered, topLevelBindingValues);
            Value<Dictionary> topLevelDictionaryValue = Type.DICTIONARY.valueOf(topLevelDictionary);
            return Optional.of(sailBindingsService.convertToSailBinding("Top Level Bindings", topLevelDictionaryValue));
        }
        return Optional.empty();
    }

    private static void addToCompositeBindings(AppianBindings compositeBindings, AppianBindings newBindings) {
        for (Id key : newBindings.keySet()) {
            // The first value added for an Id wins; later, outer bindings of the same Id are
            // ignored.
            compositeBindings.putIfAbsent(key, newBindings.get(key));
        }
    }

    private void prependBinding(List<SailBinding> stackFrameBindings, SailBinding binding) {
        stackFrameBindings.add(0, binding);
    }

    public List<SailStackFrameDescriptor> getSailStackFrameDescriptors(List<SailStackFrame> stackFrames) {
        return stackFrames.stream()
                .map(SailStackFrame::getSailStackFrameDescriptor)
                .collect(Collectors.toList());
    }

    public void updateStackFramesForBreakpoint(
            AppianScriptContext scriptContext,
            EvalPath evalPath,
            SailBreakpoint breakpoint) {

        // A non-suspend breakpoint does not stop evaluation, so any stack kept from an earlier
        // suspension is dropped.
        if (breakpoint.isSuspend()) {
            setStackFramesAtSuspensionPoint(scriptContext, evalPath, breakpoint.getSailLineNumber());
        } else {
            clearStackFrames();
        }
    }

    /**
     * Climbs from the given path to the segment naming the rule, or to the top level if none is
     * found, and returns that node's parent. The result marks where the rule was called, which
     * becomes the next outer frame's path.
     */
    private EvalPath getParentEvalPath(EvalPath evalPath, String ruleName) {
        EvalPath parentEvalPath = evalPath;
        // Stops at the top level even when no segment names the rule, so the climb always ends.
        while (!isTopLevelEvalPath(parentEvalPath) && !isEvalPathForRule(ruleName, parentEvalPath)) {
            parentEvalPath = parentEvalPath.getParent();
        }

        // A node with no parent is returned as it is, rather than returning null.
        return parentEvalPath.getParent() == null ? parentEvalPath : parentEvalPath.getParent();
    }

    private boolean isTopLevelEvalPath(EvalPath parentEvalPath) {
        // A path whose parent is the initial path, or that has no parent, counts as top level.
        return parentEvalPath.getParent() == EvalPath.init() || parentEvalPath.getParent() == null;
    }

    private boolean isEvalPathForRule(String ruleName, EvalPath parentEvalPath) {
        Object segment = parentEvalPath.getSegment();
        // Only string segments can name a rule, and they are matched ignoring case; other segment
        // types never match.
        if (segment instanceof String) {
            return ruleName.equalsIgnoreCase(segment.toString());
        }
        return false;
    }
}
