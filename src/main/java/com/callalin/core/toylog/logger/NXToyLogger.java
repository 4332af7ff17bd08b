/*
 * Base of log destinations. Each one takes the level, a test code, the message, a feature map and
 * the call site.
 */
package com.callalin.core.toylog.logger;

import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;

import java.util.Map;

/**
 * A destination of ToyLog entries.
 */
public abstract class NXToyLogger {
    public abstract void addLog(NXToyLogLevel logLevel, String integrationTestCode, String message, Map featureMap, NXToyStackTraceInfo stackTraceInfo);
}
