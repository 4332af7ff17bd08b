// Stand-in for the Facebook SDK's com.facebook.GraphResponse.
package com.facebook;

public final class GraphResponse {
    public enum PagingDirection { NEXT, PREVIOUS }

    private final FacebookRequestError error;
    private final GraphRequest next;

    GraphResponse(FacebookRequestError error, GraphRequest next) {
        this.error = error;
        this.next = next;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** The request of the following page, or null on the last page. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        // PREVIOUS always gives null here, unlike the SDK, which can page back.
        return direction == PagingDirection.NEXT ? next : null;
    }
}
