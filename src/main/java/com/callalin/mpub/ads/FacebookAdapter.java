/*
 * Forwards app activation and tracked events to the Facebook SDK entirely through reflection. init
 * initializes the SDK with the application context, optionally turns on debug logging of app
 * events, then activates the app. trackingEvent logs purchases directly. Other events are logged
 * only when the key bundle gives them a Facebook event id and the duplicate check lets them
 * through. Each reflective step sits in its own try block, so a failure is logged and the
 * following steps still run.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;

import static com.callalin.mpub.ads.Constants.*;

class FacebookAdapter implements IAdapter {
    /**
     * The enum constant LoggingBehavior.APP_EVENTS, read in test mode and passed to
     * addLoggingBehavior.
     */
    private Object loggingBehavior;
    /**
     * Name of the content-id parameter, read again from AppEventsConstants on every purchase.
     */
    private Object CONTENT_ID;

    public FacebookAdapter() {}

    public void init(Activity act, boolean isTestMode) {
        try {
            Reflection.invokeStaticMethod( FACEBOOK_CLASS_NAME, "sdkInitialize",
                    new Class[] { Context.class } , act.getApplicationContext());
        } catch (Throwable t) {
            NXLog.e("Error when invoke static Method : FacebookSdk.sdkInitialize");
        }

        // The enum must be read before addLoggingBehavior, whose parameter type is also resolved
        // by reflection.
        if (isTestMode)
        {
            try {
                loggingBehavior = Reflection.readEnumConstants("com.facebook.LoggingBehavior", "APP_EVENTS");
            } catch (Throwable t)
            {
                NXLog.e("Error when read Enum Constants (LoggingBehavior)");
            }

            try {
                Reflection.invokeStaticMethod(FACEBOOK_CLASS_NAME, "setIsDebugEnabled",
                        new Class[]{boolean.class}, true);

                Reflection.invokeStaticMethod(FACEBOOK_CLASS_NAME, "addLoggingBehavior",
                        new Class[]{ Reflection.forName("com.facebook.LoggingBehavior")}, loggingBehavior);
            } catch (Throwable t) {
                NXLog.e("Error when invoke static Method : FacebookSdk.setIsDebugEnabled / FacebookSdk.addLoggingBehavior");
            }
        }

        try {
            Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "activateApp",
                    new Class[]{Context.class}, act);
        } catch (Throwable t) {
            NXLog.e("Error when invoke static Method : AppEventsLogger.activateApp");
        }
    }

    public void trackingEvent(Activity act, String itemID, double purchaseValue, String currencyCode, String eventName)
    {
        // Purchases need no event id in the key bundle and skip the duplicate check, so every call
        // is logged.
        if (eventName.equals(PURCHASE))
        {
            try {
                CONTENT_ID = Reflection.readField("com.facebook.appevents.AppEventsConstants", "EVENT_PARAM_CONTENT_ID");
            } catch (Throwable t)
            {
                NXLog.e("Error when read Field : AppEventsConstants.");
            }

            Bundle params = new Bundle();
            params.putString((String)CONTENT_ID, itemID);
            params.putString("uid" , NXAdsInstance.userID);

            try {
                Object logger = Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "newLogger"
                        , new Class[] { Context.class }, act);
                // DECIMAL64 keeps 16 significant digits, so a purchaseValue of 1.99, whose exact
                // binary value is 1.98999999999999999111..., becomes 1.990000000000000. An unknown
                // currency code makes Currency.getInstance throw, and the catch only logs it.
                Reflection.invokeInstanceMethod(logger, "logPurchase"
                        , new Class[] { BigDecimal.class, Currency.class, Bundle.class }
                        , new BigDecimal(purchaseValue, MathContext.DECIMAL64), Currency.getInstance(currencyCode), params);
            } catch (Throwable t) {
                NXLog.e("Error when invoke instance method : logger.logPurchase");
            }
            
        } else {
            String eid = KeyBundleLoader.getDefaultInstance(act).getEventIdForTrackEvent(FACEBOOK, eventName);
            // The && short-circuits, so the once-only flag is written only when an event id
            // exists. A refused duplicate is dropped rather than sent.
            if (eid != null && KeyBundleLoader.getDefaultInstance(act).checkEventRunable(act, eventName, FACEBOOK))
            {
                Bundle params = new Bundle();
                params.putString("uid" , NXAdsInstance.userID);

                try {
                    Object logger = Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "newLogger",
                            new Class[] { Context.class }, act);
                    // Facebook receives the key-bundle event id as the event name, not eventName
                    // itself.
                    Reflection.invokeInstanceMethod(logger, "logEvent", new Class[] { String.class, Bundle.class }
                        , eid, params);
                } catch (Throwable t) {
                    NXLog.e("Error when invoke instance method : logger.logEvent");
                }
            }
        }
    }
}
