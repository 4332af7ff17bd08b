/*
 * Lists the patch API paths that NetworkRequest appends to a server's base URL, ahead of the
 * app_id query.
 */
package com.callalin.pub.bar;

/**
 * Paths of the patch API, below the server's base URL.
 */
enum ApiEndpoint {
    VERSION_CHECK("/version"),
    // The static files the version check falls back to when the API server fails.
    STATIC_VERSION_CEHCK("/static/version.json"),
    /**
     * Like the fallback, GROUP is a static JSON file rather than an API route.
     */
    GROUP("/static/group.json"),
    REPORT("/report");

    private final String path;

    ApiEndpoint(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }
}
