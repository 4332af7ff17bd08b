/*
 * Maps the failure body field by field, with the code and message nested under error.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

/**
 * The error body of a failed Nexon.net answer: {"error":{"code":..,"message":..}}.
 */
public class NPNXNetErrorResult {
    public Error error;

    public static class Error {
        public int code;
        public String message;
    }
}
