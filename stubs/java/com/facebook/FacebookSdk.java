// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (debug switch only).
package com.facebook;

public final class FacebookSdk {
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
