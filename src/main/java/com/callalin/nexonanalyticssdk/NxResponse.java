/*
 * Immutable pair of an HTTP status code and a body string, set once in the constructor and only
 * read afterwards.
 */
package com.callalin.nexonanalyticssdk;

/**
 * Status code and first body line of one NxRequest.
 */
class NxResponse {
    private final int statusCode;
    private final String body;

    NxResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    int getStatusCode() {
        return statusCode;
    }

    String getBody() {
        return body;
    }
}
