// Stand-in for the IDE client's SAIL debugger protocol library (stubs/): only what the debugger calls.
package com.appian.intellij.sail.debugger.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * A breakpoint set in the client; two breakpoints are equal when their rule name and SAIL line are.
 */
public final class SailBreakpoint implements Serializable {
    private final String filePath;
    private final int lineNumber;
    private final String ruleName;
    private final int sailLineNumber;
    private final boolean suspend;
    private final String logExpr;
    private final String conditionExpr;

    private SailBreakpoint(Builder builder) {
        filePath = builder.filePath;
        lineNumber = builder.lineNumber;
        ruleName = builder.ruleName;
        sailLineNumber = builder.sailLineNumber;
        suspend = builder.suspend;
        logExpr = builder.logExpr;
        conditionExpr = builder.conditionExpr;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getFilePath() {
        return filePath;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getSailLineNumber() {
        return sailLineNumber;
    }

    public boolean isSuspend() {
        return suspend;
    }

    public String getLogExpr() {
        return logExpr;
    }

    public String getConditionExpr() {
        return conditionExpr;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SailBreakpoint other && Objects.equals(ruleName, other.ruleName)
                && sailLineNumber == other.sailLineNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ruleName, sailLineNumber);
    }

    public static final class Builder {
        private String filePath;
        private int lineNumber;
        private String ruleName;
        private int sailLineNumber;
        private boolean suspend;
        private String logExpr;
        private String conditionExpr;

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder lineNumber(int lineNumber) {
            this.lineNumber = lineNumber;
            return this;
        }

        public Builder ruleName(String ruleName) {
            this.ruleName = ruleName;
            return this;
        }

        public Builder sailLineNumber(int sailLineNumber) {
            this.sailLineNumber = sailLineNumber;
            return this;
        }

        public Builder suspend(boolean suspend) {
            this.suspend = suspend;
            return this;
        }

        public Builder logExpr(String logExpr) {
            this.logExpr = logExpr;
            return this;
        }

        public Builder conditionExpr(String conditionExpr) {
            this.conditionExpr = conditionExpr;
            return this;
        }

        public SailBreakpoint build() {
            return new SailBreakpoint(this);
        }
    }
}
