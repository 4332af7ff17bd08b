/*
 * Reports conversions to the Google AdWords conversion tracking library through reflection, so the
 * app builds and runs whether or not that library is present. Both methods read the conversion id
 * and the per-event ids from the KeyBundleLoader singleton. When an id is missing they skip the
 * report, and otherwise they call the static reportWithConversionId. Every reflective failure is
 * caught as Throwable and only logged.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

import static com.callalin.mpub.ads.Constants.*;

class AdwordsAdapter implements IAdapter {
    public AdwordsAdapter() {}

    /**
     * Sends the INSTALL and OPEN conversions, each one independently and only when its event id is
     * configured; isTestMode is not used. Both reports pass false as the final boolean, and
     * neither goes through the duplicate check.
     */
    public void init(Activity act, boolean isTestMode) {
        String cid = KeyBundleLoader.getDefaultInstance(act).getCIDForTrackEvent();
        String eid_install = KeyBundleLoader.getDefaultInstance(act).getEventIdForTrackEvent(ADWORDS, INSTALL);
        String eid_open = KeyBundleLoader.getDefaultInstance(act).getEventIdForTrackEvent(ADWORDS, OPEN);

        // Without a conversion id neither event can be reported, so only the init failure message
        // is logged, formatted as "(ADWORDS) sdk init fail.".
        if (cid != null) {
            if (eid_install != null) {
                try {
                    Reflection.invokeStaticMethod(ADWORDS_CLASS_NAME, "reportWithConversionId",
                            new Class[]{Context.class, String.class, String.class, String.class, boolean.class},
                            act.getApplicationContext(), cid, eid_install, NXAdsInstance.userID, false);
                } catch (Throwable t) {
                    NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
                }
            }
            if (eid_open != null) {
                try {
                    Reflection.invokeStaticMethod(ADWORDS_CLASS_NAME, "reportWithConversionId",
                            new Class[]{Context.class, String.class, String.class, String.class, boolean.class},
                            act.getApplicationContext(), cid, eid_open, NXAdsInstance.userID, false);
                } catch (Throwable t) {
                    NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
                }
            }
        } else {
            NXLog.e(String.format(EXCEPTION_SDK_INIT_FAIL, ADWORDS));
        }
    }

    /**
     * Only events with both a conversion id and an event id in the key bundle are reported.
     * Purchases use the six-argument overload, which carries the value as text and the currency;
     * all other events use the five-argument one.
     */
    public void trackingEvent(Activity act, String itemID, double purchaseValue, String currencyCode,
                              String eventName) {
        String cid = KeyBundleLoader.getDefaultInstance(act).getCIDForTrackEvent();
        String eid = KeyBundleLoader.getDefaultInstance(act).getEventIdForTrackEvent(ADWORDS, eventName);

        if (eid != null && cid != null) {
            if (eventName.equals(PURCHASE)) {
                try {
                    // Double.toString turns 4.99 into "4.99" and 1e7 into "1.0E7", and that text
                    // is what gets passed.
                    Reflection.invokeStaticMethod(ADWORDS_CLASS_NAME, "reportWithConversionId",
                            new Class[]{Context.class, String.class, String.class, String.class, String.class, boolean.class},
                            act.getApplicationContext(), eid, cid, Double.toString(purchaseValue), currencyCode, true);
                } catch (Throwable t) {
                    NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId (PURCHASE).");
                }

            } else {
                try {
                    // checkEventRunable is evaluated as an argument before the reflective call, so
                    // the "ADWORDS(eventName)" flag is written even if the call then fails. Repeat
                    // sends of non-repeatable events still go out, with false as the last
                    // argument.
                    Reflection.invokeStaticMethod(ADWORDS_CLASS_NAME, "reportWithConversionId",
                            new Class[]{Context.class, String.class, String.class, String.class, boolean.class},
                            act.getApplicationContext(), cid, eid, NXAdsInstance.userID,
                            KeyBundleLoader.getDefaultInstance(act).checkEventRunable(act, eventName, ADWORDS));
                } catch (Throwable t) {
                    NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
                }
            }
        }
    }
}
