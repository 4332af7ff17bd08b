/*
 * Ordered log levels; each carries an int from DEVELOP 0 up to ERROR 4 for comparing.
 */
package com.callalin.core.toylog.constant;

/**
 * Log levels, lowest first; loggers compare their values.
 */
public enum NXToyLogLevel {
    DEVELOP(0),
    VERBOSE(1),
    DEBUG(2),
    INFO(3),
    ERROR(4);

    private final int value;

    NXToyLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
