/*
 * Resolves the Bolt API server's base URL, without a path, for the active environment.
 * getEnvironment takes this class's static environment when it is non-null and the NXPServerURL
 * default otherwise, and getUrl switches on that result.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPBoltServerURL extends NXPServerURL {

    /**
     * Null means no Bolt-specific environment, so the shared default is used.
     */
    private static Environment boltServerEnv = null;
    public static final String LIVE_URL_WITHOUT_PATH = "https://api.example";
    public static final String QA_URL_WITHOUT_PATH = "https://qa-api.example";
    public static final String PRE_URL_WITHOUT_PATH = "https://pre-api.example";
    public static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-api.example";

    @NonNull
    @Override
    public String getUrl() {
        String url;
        switch (getEnvironment()) {
            case Live:  url = LIVE_URL_WITHOUT_PATH;  break;
            case QA:    url = QA_URL_WITHOUT_PATH;    break;
            case Pre:   url = PRE_URL_WITHOUT_PATH;   break;
            case Alpha: url = ALPHA_URL_WITHOUT_PATH; break;
            // Constants not covered above fall back to the Live URL.
            default:    url = LIVE_URL_WITHOUT_PATH;  break;
        }
        return url;
    }

    @NonNull
    @Override
    public Environment getEnvironment() {
        return boltServerEnv == null ? getDefaultEnvironment() : boltServerEnv;
    }
}
