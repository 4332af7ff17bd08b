/*
 * Builds store billing errors from a Constants.ErrorCode. Both factories take the int code from
 * getValue, so an Error's code always matches an ErrorCode constant.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;

/**
 * A billing error: the store ErrorCode's value with a message and a description (the code's own
 * message, or the server's texts).
 */
public class Error extends NexonStore.Error {

    public Error(int code, String message, String description) {
        super(code, message, description);
    }

    public static Error createError(Constants.ErrorCode errorCode) {
        // With only a code, the code's own message fills both message and description.
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    public static Error createError(Constants.ErrorCode errorCode, String message, String description) {
        return new Error(errorCode.getValue(), message, description);
    }
}
