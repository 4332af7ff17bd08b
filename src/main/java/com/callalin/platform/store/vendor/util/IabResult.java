/*
 * Wraps a billing outcome so that callers test success by comparing the code with IabHelper's OK
 * constant; the message is used only by toString.
 */
package com.callalin.platform.store.vendor.util;

/**
 * The outcome of an in-app billing operation: Google Play's response code (0 is success) or one
 * of IabHelper's own negative codes, with a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        // Any other code counts as failure, including IabHelper's negative codes.
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
