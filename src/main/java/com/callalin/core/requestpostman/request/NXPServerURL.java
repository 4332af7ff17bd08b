/*
 * Base type for the per-server URL resolvers. Each subclass maps an Environment to a base URL in
 * getUrl, and uses the default environment kept here when it has no environment of its own.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public abstract class NXPServerURL {
    /**
     * Shared fallback environment, initialised to Live and read through getDefaultEnvironment.
     */
    private static Environment defaultEnvironment = Environment.Live;

    @NonNull
    protected static Environment getDefaultEnvironment() {
        return defaultEnvironment;
    }

    public enum Environment {
        Live("Live"),
        Pre("Pre"),
        QA("QA"),
        Alpha("Alpha");

        private String value;

        Environment(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Matches arg against each constant's value ignoring case, so "qa" and "QA" both give QA;
         * any other text, including null, throws IllegalArgumentException naming the argument.
         */
        public static Environment getEnvironmentFromString(@NonNull String arg) {
            Environment environment;
            if (Live.getValue().equalsIgnoreCase(arg)) {
                environment = Environment.Live;
            } else if (Pre.getValue().equalsIgnoreCase(arg)) {
                environment = Environment.Pre;
            } else if (QA.getValue().equalsIgnoreCase(arg)) {
                environment = Environment.QA;
            } else if (Alpha.getValue().equalsIgnoreCase(arg)) {
                environment = Environment.Alpha;
            } else {
                throw new IllegalArgumentException("Invalid argument. arg : " + arg);
            }
            return environment;
        }
    }

    @NonNull
    public abstract String getUrl();
    @NonNull
    public abstract Environment getEnvironment();
}
