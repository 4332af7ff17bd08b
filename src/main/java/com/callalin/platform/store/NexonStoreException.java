package com.callalin.platform.store;

/**
 * Unchecked exception for store SDK misuse and configuration errors.
 */
public class NexonStoreException extends RuntimeException {

    static final long serialVersionUID = 1;

    /**
     * Constructs a new NexonStoreException with no additional information.
     */
    public NexonStoreException() {
    }

    /**
     * Constructs a new NexonStoreException with a message.
     * @param message the detail message for this exception
     */
    public NexonStoreException(String message) {
        super(message);
    }

    /**
     * Constructs a new NexonStoreException with the formatted message and parameters.
     * @param format the format of the detail message for this exception
     * @param args the parameters of the format
     */
    public NexonStoreException(String format, Object... args) {
        // Formats with String.format; mismatched format arguments throw IllegalFormatException
        // here.
        this(String.format(format, args));
    }

    /**
     * Constructs a new NexonStoreException with a detail message and inner error.
     * @param message the detail message for this exception
     * @param cause the inner error that is the cause of this exception
     */
    public NexonStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new NexonStoreException with an inner error.
     * @param cause the inner error that is the cause of this exception
     */
    public NexonStoreException(Throwable cause) {
        super(cause);
    }


    /**
     * Returns the string representation of this exception.
     *
     * @return a string representation of this exception
     */
    @Override
    public String toString() {
        // Only the message is shown, without the class name; this is null when no message was
        // given.
        return getMessage();
    }
}
