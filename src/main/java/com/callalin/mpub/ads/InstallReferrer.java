/*
 * Receives the install referrer broadcast and hands the same Context and Intent to the Adjust, Tnk
 * and Google conversion receivers. Each receiver is created by reflection through its no-argument
 * constructor. A boolean extra on the Intent marks it as handled, so a second delivery of that
 * Intent object is logged and skipped. Each hand-off has its own try block, so a missing SDK only
 * logs and the rest still run.
 */
package com.callalin.mpub.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrer extends BroadcastReceiver {
  String TagStringForLog = Constants.TAG;
  String TailStringForLog = " SDK is not found";

  String handledKey = "handledInsRef";

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean isHandled = intent.getBooleanExtra(handledKey, false);
    if (isHandled == true) {
      Log.e(Constants.TAG, "Install referrer is already called");
    } else {
      // The extra is set before forwarding, so the partner receivers already see the Intent as
      // handled.
      intent.putExtra(handledKey, true);

      try {
        Object adjust = Reflection.createDefaultInstance("com.adjust.sdk.AdjustReferrerReceiver");
        Reflection.invokeInstanceMethod(adjust, "onReceive", new Class[]{Context.class, Intent.class}, context, intent);
      } catch (Exception e) {
        Log.i(TagStringForLog, "Adjust" + TailStringForLog);
      }
      
	  try {
		Object tnk = Reflection.createDefaultInstance("com.tnkfactory.ad.TnkReceiver");
		Reflection.invokeInstanceMethod(tnk, "onReceive", new Class[]{Context.class, Intent.class}, context, intent);
      } catch (Exception e) {
        Log.i(TagStringForLog, "Tnk" + TailStringForLog);
      }

      try {
        Object adwords = Reflection.createDefaultInstance("com.google.ads.conversiontracking.InstallReceiver");
        Reflection.invokeInstanceMethod(adwords, "onReceive", new Class[]{Context.class, Intent.class}, context, intent);
      } catch (Exception e) {
        Log.i(TagStringForLog, "Adwords" + TailStringForLog);
      }
    }
  }
}
