// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsConstants (the parameter key the ad adapter reads).
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";

    private AppEventsConstants() {
    }
}
