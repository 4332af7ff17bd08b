// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: nothing is uploaded;
// with FacebookSdk debug on, each event is written to the log under tag "AppEvents" as the SDK's
// debug logging does.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    /**
     * The context is ignored here, while the SDK uses it to find the app the events belong to.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        record("fb_mobile_activate_app", null, null);
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle withCurrency = parameters == null ? new Bundle() : new Bundle(parameters);
        withCurrency.putString("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), withCurrency);
    }

    private static void record(String eventName, Double valueToSum, Bundle parameters) {
        StringBuilder event = new StringBuilder(eventName);
        if (valueToSum != null) {
            event.append(" _valueToSum=").append(valueToSum);
        }
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                event.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        if (FacebookSdk.isDebugEnabled()) {
            Log.d("AppEvents", event.toString());
        }
    }
}
