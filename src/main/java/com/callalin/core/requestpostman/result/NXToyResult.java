/*
 * Common result fields: an error code, two texts and a request tag. The constructors chain down to
 * the four-argument one, and toString gives the JSON form.
 */
package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * Base of every server and SDK result. Gson fills the fields from a response body; errorCode 0 is
 * success.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    /**
     * Gson uses this constructor, so fields missing from a body stay 0 or empty rather than null.
     */
    public NXToyResult() {
        this(0, "", "");
    }

    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, 0);
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
