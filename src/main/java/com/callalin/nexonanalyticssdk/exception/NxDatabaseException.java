/*
 * Checked exception for database failures, created empty, with a message, or wrapping a cause.
 */
package com.callalin.nexonanalyticssdk.exception;

/**
 * This class is exception for NxDatabase.
 */
public class NxDatabaseException extends Exception {

    public NxDatabaseException() {
    }

    public NxDatabaseException (String message) {
        super(message);
    }

    public NxDatabaseException (Throwable cause) {
        super(cause);
    }
}
