/*
 * Splits PatchNetwork's JSON result into either a body or an ErrorInfo, depending on whether an
 * error object is present, and keeps the optional status alongside. Exactly one of getBody and
 * getError is non-null. getCode and getMessage read through the error and give 0 and null on
 * success.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONObject;

/**
 * The result PatchNetwork hands back: the reply's JSON body, or on failure
 * {"status"?: httpStatus, "error": {"code"?: n, "message": text}}.
 */
class HttpResponse {
    private final JSONObject body;
    private final ErrorInfo error;
    private final int statusCode;

    HttpResponse(Context context, JSONObject result) {
        // Only the presence of an error object decides failure. A body whose other fields describe
        // a problem still counts as success.
        JSONObject errorJson = result.optJSONObject("error");
        if (errorJson != null) {
            body = null;
            // A missing code reads as 0, and a missing message reads as null through the fallback
            // argument.
            error = new ErrorInfo(errorJson.optInt("code"), errorJson.optString("message", null));
        } else {
            body = result;
            error = null;
        }
        // 0 when the failure happened before any HTTP status, e.g. a timeout.
        statusCode = result.optInt("status");
    }

    JSONObject getBody() {
        return body;
    }

    ErrorInfo getError() {
        return error;
    }

    int getStatusCode() {
        return statusCode;
    }

    int getCode() {
        return error != null ? error.getCode() : 0;
    }

    String getMessage() {
        return error != null ? error.getMessage() : null;
    }

    static class ErrorInfo {
        private final int code;
        private final String message;

        ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        int getCode() {
            return code;
        }

        String getMessage() {
            return message;
        }
    }
}
