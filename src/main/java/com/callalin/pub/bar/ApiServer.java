/*
 * Holds the base URL of each server; NetworkRequest joins it with an endpoint path.
 */
package com.callalin.pub.bar;

/**
 * Servers of the patch API, by base URL.
 */
enum ApiServer {
    PATCH("https://patch.example");

    private final String baseUrl;

    ApiServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String getBaseUrl() {
        return baseUrl;
    }
}
