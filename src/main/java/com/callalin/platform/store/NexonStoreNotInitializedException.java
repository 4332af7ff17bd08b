package com.callalin.platform.store;

/**
 * Thrown when a store API is used before initialization has completed.
 */
public class NexonStoreNotInitializedException extends NexonStoreException {

    static final long serialVersionUID = 1;

    /**
     * Constructs a new NexonStoreNotInitializedException with no additional information.
     */
    public NexonStoreNotInitializedException() {
    }

    /**
     * Constructs a new NexonStoreNotInitializedException with a message.
     * @param message the detail message for this exception
     */
    public NexonStoreNotInitializedException(String message) {
        super(message);
    }

    /**
     * Constructs a new NexonStoreNotInitializedException with a detail message and inner error.
     * @param message the detail message for this exception
     * @param cause the inner error that is the cause of this exception
     */
    public NexonStoreNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new NexonStoreNotInitializedException with an inner error.
     * @param cause the inner error that is the cause of this exception
     */
    public NexonStoreNotInitializedException(Throwable cause) {
        super(cause);
    }
}
