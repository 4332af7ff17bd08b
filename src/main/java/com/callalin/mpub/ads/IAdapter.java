/*
 * Contract every ad SDK adapter keeps: one set-up call, and one tracking call per event.
 */
package com.callalin.mpub.ads;

import android.app.Activity;

/**
 * One ad SDK behind NXAdsInstance. Purchases come to trackingEvent under the name "PURCHASE";
 * plain events carry no item, price or currency.
 */
interface IAdapter {
    void init(Activity activity, boolean debugMode);

    void trackingEvent(Activity activity, String itemID, double price, String currency, String eventName);
}
