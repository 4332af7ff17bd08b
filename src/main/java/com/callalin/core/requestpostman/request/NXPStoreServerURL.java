/*
 * Gives the store server's base URL, without a path, for the active environment. The environment
 * comes from this class's static field when it is non-null, and otherwise from the default held by
 * NXPServerURL.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPStoreServerURL extends NXPServerURL {

    /**
     * Left null, the shared default environment is used.
     */
    private static Environment storeServerEnv = null;
    public static final String LIVE_URL_WITHOUT_PATH = "https://store.example";
    public static final String PRE_URL_WITHOUT_PATH = "https://pre-store.example";
    public static final String QA_URL_WITHOUT_PATH = "https://qa-store.example";
    public static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-store.example";

    @NonNull
    @Override
    public String getUrl() {
        String url;
        switch (getEnvironment()) {
            case Live:  url = LIVE_URL_WITHOUT_PATH;  break;
            case QA:    url = QA_URL_WITHOUT_PATH;    break;
            case Pre:   url = PRE_URL_WITHOUT_PATH;   break;
            case Alpha: url = ALPHA_URL_WITHOUT_PATH; break;
            // Environment constants not handled above fall back to the Live store URL.
            default:    url = LIVE_URL_WITHOUT_PATH;  break;
        }
        return url;
    }

    @NonNull
    @Override
    public Environment getEnvironment() {
        return storeServerEnv == null ? getDefaultEnvironment() : storeServerEnv;
    }
}
