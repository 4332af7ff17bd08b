/*
 * Resolves the push server's base URL, without a path, for the active environment. getUrl switches
 * on getEnvironment, which prefers this class's static environment and falls back to the
 * NXPServerURL default when that field is null.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPPushServerURL extends NXPServerURL {
    /**
     * A null value defers to the shared default environment.
     */
    private static Environment pushServerEnv = null;
    public static final String LIVE_URL_WITHOUT_PATH = "https://push.example";
    public static final String QA_URL_WITHOUT_PATH = "http://qa-push.example";
    public static final String PRE_URL_WITHOUT_PATH = "https://pre-push.example";
    public static final String ALPHA_URL_WITHOUT_PATH = "http://alpha-push.example";

    @NonNull
    @Override
    public String getUrl() {
        String url;
        switch (getEnvironment()) {
            case Live:  url = LIVE_URL_WITHOUT_PATH;  break;
            case QA:    url = QA_URL_WITHOUT_PATH;    break;
            case Pre:   url = PRE_URL_WITHOUT_PATH;   break;
            case Alpha: url = ALPHA_URL_WITHOUT_PATH; break;
            // Constants without a case of their own get the Live push URL.
            default:    url = LIVE_URL_WITHOUT_PATH;  break;
        }
        return url;
    }

    @NonNull
    @Override
    public Environment getEnvironment() {
        return pushServerEnv == null ? getDefaultEnvironment() : pushServerEnv;
    }
}
