/*
 * Maps the active environment to the arena page server's base URL. getUrl switches on
 * getEnvironment, which uses this class's own static environment when it is set and otherwise the
 * shared default from NXPServerURL.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPArenaPageServerURL extends NXPServerURL {
    /**
     * Per-class override; while null, the shared default environment applies.
     */
    private static Environment arenaServerEnv = null;

    public static final String LIVE_ARENA_URL = "https://arena.example";
    public static final String PRE_ARENA_URL = "https://arena.example";
    public static final String QA_ARENA_URL = "https://test-arena.example";
    public static final String ALPHA_ARENA_URL = "https://arena.example";

    @NonNull
    @Override
    public String getUrl() {
        String url;
        switch (getEnvironment()) {
            case Live:  url = LIVE_ARENA_URL;  break;
            case Pre:   url = PRE_ARENA_URL;   break;
            case QA:    url = QA_ARENA_URL;    break;
            case Alpha: url = ALPHA_ARENA_URL; break;
            // Any Environment constant not listed above gets the Live URL.
            default:    url = LIVE_ARENA_URL;  break;
        }
        return url;
    }

    @NonNull
    @Override
    public Environment getEnvironment() {
        return arenaServerEnv == null ? getDefaultEnvironment() : arenaServerEnv;
    }
}
