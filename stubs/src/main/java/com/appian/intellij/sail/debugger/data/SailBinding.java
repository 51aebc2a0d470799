// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.data;

import java.io.Serializable;
import java.util.List;

/**
 * A named value as the client shows it, with its nested values for lists and records.
 */
public final class SailBinding implements Serializable {
    private final String name;
    private final String domain;
    private final String type;
    private final String stringValue;
    private final boolean variant;
    private final boolean listType;
    private final List<SailBinding> nestedValues;

    private SailBinding(SailBindingBuilder builder) {
        name = builder.name;
        domain = builder.domain;
        type = builder.type;
        stringValue = builder.stringValue;
        variant = builder.variant;
        listType = builder.listType;
        nestedValues = builder.nestedValues;
    }

    public static SailBindingBuilder builder() {
        return new SailBindingBuilder();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getStringValue() {
        return stringValue;
    }

    public boolean isVariant() {
        return variant;
    }

    public List<SailBinding> getNestedValues() {
        return nestedValues;
    }

    public static final class SailBindingBuilder {
        private String name;
        private String domain;
        private String type;
        private String stringValue;
        private boolean variant;
        private boolean listType;
        private List<SailBinding> nestedValues;

        public SailBindingBuilder name(String name) {
            this.name = name;
            return this;
        }

        public SailBindingBuilder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public SailBindingBuilder type(String type) {
            this.type = type;
            return this;
        }

        public SailBindingBuilder stringValue(String stringValue) {
            this.stringValue = stringValue;
            return this;
        }

        public SailBindingBuilder isVariant(boolean variant) {
            this.variant = variant;
            return this;
        }

        public SailBindingBuilder isListType(boolean listType) {
            this.listType = listType;
            return this;
        }

        public SailBindingBuilder nestedValues(List<SailBinding> nestedValues) {
            this.nestedValues = nestedValues;
            return this;
        }

        public SailBinding build() {
            return new SailBinding(this);
        }
    }
}
