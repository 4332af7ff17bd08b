// Stand-in for the Facebook SDK's com.facebook.LoggingBehavior (the behaviour the ad adapter turns on).
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
