/*
 * Immutable pair of a level and its already formatted text, both fixed when built and only read
 * afterwards.
 */
package com.callalin.core.toylog.model;

import com.callalin.core.toylog.constant.NXToyLogLevel;

/**
 * One formatted log entry and its level.
 */
public class NXToyLog {
    private final NXToyLogLevel logLevel;
    private final String log;

    public NXToyLog(NXToyLogLevel logLevel, String log) {
        this.logLevel = logLevel;
        this.log = log;
    }

    public String getLog() {
        return log;
    }

    public NXToyLogLevel getLogLevel() {
        return logLevel;
    }
}
