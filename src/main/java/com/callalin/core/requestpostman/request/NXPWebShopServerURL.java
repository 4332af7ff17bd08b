/*
 * Maps the active environment to the web shop base URL. getEnvironment prefers this class's static
 * environment and otherwise returns NXPServerURL's default, and getUrl switches on that value.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPWebShopServerURL extends NXPServerURL {

    /**
     * Null means the web shop follows the shared default environment.
     */
    private static Environment webshopServerEnv = null;
    public static final String LIVE_WEBSHOP_URL = "https://shop.example";
    public static final String PRE_WEBSHOP_URL = "https://shop.example";
    public static final String QA_WEBSHOP_URL = "https://qa-shop.example";
    public static final String ALPHA_WEBSHOP_URL = "http://alpha-shop.example";

    @NonNull
    @Override
    public String getUrl() {
        String url;
        switch (getEnvironment()) {
            case Live:  url = LIVE_WEBSHOP_URL;  break;
            case Pre:   url = PRE_WEBSHOP_URL;   break;
            case QA:    url = QA_WEBSHOP_URL;    break;
            case Alpha: url = ALPHA_WEBSHOP_URL; break;
            // Any other environment constant resolves to the Live web shop URL.
            default:    url = LIVE_WEBSHOP_URL;  break;
        }
        return url;
    }

    @NonNull
    @Override
    public Environment getEnvironment() {
        return webshopServerEnv == null ? getDefaultEnvironment() : webshopServerEnv;
    }
}
