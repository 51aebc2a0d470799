// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

/**
 * The settings an evaluation runs under.
 */
public class ExpressionEnvironment {
    private final SettingsProvider settingsProvider;

    public ExpressionEnvironment(int sailStackLimit) {
        this.settingsProvider = new SettingsProvider(new SailConfiguration(sailStackLimit));
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public static class SettingsProvider {
        private final SailConfiguration sailConfiguration;

        SettingsProvider(SailConfiguration sailConfiguration) {
            this.sailConfiguration = sailConfiguration;
        }

        public SailConfiguration getSailConfiguration() {
            return sailConfiguration;
        }
    }

    public static class SailConfiguration {
        private final int sailStackLimit;

        SailConfiguration(int sailStackLimit) {
            this.sailStackLimit = sailStackLimit;
        }

        /**
         * How many rule calls deep an evaluation may go.
         */
        public int getSailStackLimit() {
            return sailStackLimit;
        }
    }
}
