/*
 * Picks the community forum base URL for the active environment. Unlike the other resolvers, the
 * URL constants here are private, so callers must go through getUrl. The environment comes from
 * this class's static field when it is non-null, and from the shared default otherwise.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPCommunityServerURL extends NXPServerURL {

    /**
     * While this is null, the shared default environment decides.
     */
    private static Environment communityServerEnv = null;
    private static final String LIVE_URL_WITHOUT_PATH  = "https://forum.example";
    private static final String QA_URL_WITHOUT_PATH    = "https://qa-forum.example";
    private static final String PRE_URL_WITHOUT_PATH   = "https://stage-forum.example";
    private static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-forum.example";

    @NonNull
    @Override
    public String getUrl() {
        String url;
        switch (getEnvironment()) {
            case Live:  url = LIVE_URL_WITHOUT_PATH;   break;
            case QA:    url = QA_URL_WITHOUT_PATH;     break;
            case Pre:   url = PRE_URL_WITHOUT_PATH;    break;
            case Alpha: url = ALPHA_URL_WITHOUT_PATH;  break;
            // An Environment constant missing from the cases above resolves to the Live URL.
            default:    url = LIVE_URL_WITHOUT_PATH;   break;
        }
        return url;
    }

    @NonNull
    @Override
    public Environment getEnvironment() {
        return communityServerEnv == null ? getDefaultEnvironment() : communityServerEnv;
    }
}
