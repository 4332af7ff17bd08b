/*
 * Immutable call site of a log call, with the line number kept as text.
 */
package com.callalin.core.toylog.model;

/**
 * Where a log call was made: simple class name, method and line.
 */
public class NXToyStackTraceInfo {
    private final String className;
    private final String methodName;
    private final String lineNumber;

    public NXToyStackTraceInfo(String className, String methodName, String lineNumber) {
        this.className = className;
        this.methodName = methodName;
        this.lineNumber = lineNumber;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    @Override
    public String toString() {
        // Note the leading space: Foo, bar and 12 give " (Foo.bar:12)", ready to append to a
        // message.
        return " (" + className + "." + methodName + ":" + lineNumber + ")";
    }
}
