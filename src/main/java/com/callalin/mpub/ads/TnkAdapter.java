/*
 * Reports events to the Tnk SDK purely through reflection, catching and only logging every
 * failure. init announces application start. trackingEvent first sets the user name from
 * NXAdsInstance.userID. It then sends purchases as buy completions keyed by item ID, and other
 * events as action completions keyed by an ID looked up in the key bundle.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

class TnkAdapter implements IAdapter {

    public TnkAdapter() {
    }

    @Override
    public void init(final Activity activity, boolean debugMode) {
        try {
            Reflection.invokeStaticMethod("com.tnkfactory.ad.TnkSession", "applicationStarted", new Class[] {Context.class}, activity.getApplicationContext());
        } catch (Throwable throwable) {
            NXLog.e("Error when invoke Static Method : TnkSeesion.applicationStarted");
        }
    }

    @Override
    public void trackingEvent(Activity activity, String itemID, double price, String currency, String eventName) {
        // Purchases skip the key-bundle lookup and the runnable check, so every purchase is sent.
        if (eventName.equals("PURCHASE")) {
            try {
                Reflection.invokeStaticMethod("com.tnkfactory.ad.TnkSession", "setUserName", new Class[] {Context.class, String.class}, activity.getApplicationContext(), NXAdsInstance.userID);
                Reflection.invokeStaticMethod("com.tnkfactory.ad.TnkSession", "buyCompleted", new Class[] {Context.class, String.class}, activity.getApplicationContext(), itemID);
            } catch (Throwable throwable) {
                NXLog.e("Error when invoke Static Method : TnkSeesion.setUserName // TnkSession.buyCompleted.");
            }
        } else {
            // Non-purchase events are sent only when the key bundle maps the name to a TNK event
            // ID and checkEventRunable allows it. Otherwise the method returns without logging.
            String tnkEventID = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("TNK", eventName);
            if (tnkEventID == null || !KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, eventName, "TNK")) {
                return;
            }

            try {
                Reflection.invokeStaticMethod("com.tnkfactory.ad.TnkSession", "setUserName", new Class[] {Context.class, String.class}, activity.getApplicationContext(), NXAdsInstance.userID);
                Reflection.invokeStaticMethod("com.tnkfactory.ad.TnkSession", "actionCompleted", new Class[] {Context.class, String.class}, activity.getApplicationContext(), tnkEventID);
            } catch (Throwable throwable) {
                NXLog.e("Error when invoke Static Method : TnkSeesion.setUserName // TnkSession.actionCompleted.");
            }
        }
    }
}
