/*
 * Returns the page server base URL for the active environment. The environment is taken from this
 * class's static override when it is set, and from NXPServerURL's default otherwise.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPPageServerURL extends NXPServerURL {

    /**
     * Null selects the shared default environment.
     */
    private static Environment pageServerEnv = null;
    public static final String LIVE_PAGE_URL = "https://page.example";
    public static final String PRE_PAGE_URL = "https://pre-page.example";
    public static final String QA_PAGE_URL = "https://qa-page.example";
    public static final String ALPHA_PAGE_URL = "http://alpha-page.example";

    @NonNull
    @Override
    public String getUrl() {
        String url;
        switch (getEnvironment()) {
            case Live:  url = LIVE_PAGE_URL;  break;
            case Pre:   url = PRE_PAGE_URL;   break;
            case QA:    url = QA_PAGE_URL;    break;
            case Alpha: url = ALPHA_PAGE_URL; break;
            // Any unlisted environment constant yields the Live page URL.
            default:    url = LIVE_PAGE_URL;  break;
        }
        return url;
    }

    @NonNull
    @Override
    public Environment getEnvironment() {
        return pageServerEnv == null ? getDefaultEnvironment() : pageServerEnv;
    }
}
