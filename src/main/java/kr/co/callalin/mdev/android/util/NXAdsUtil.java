/*
 * Fetches the advertising id on a new thread for each call, caches it in the common preferences,
 * and returns to the main thread to answer. Callers get the id from the preferences afterwards,
 * not from the result.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.toy.listener.NPListener;

public class NXAdsUtil {
    private static final String ADVERTISING_ID_KEY = "advertisingId";

    /**
     * Reads the Google advertising id off the main thread, where Google Play services is present,
     * and stores it where NXToyCommonPreferenceController.getAdvertisingId reads it; then tells the
     * listener on the main thread (UNSUPPORTED without Google Play services).
     */
    public static void getAdvertisingIdAfterCaching(final Context context, final NPListener listener) {
        // getAdvertisingIdInfo blocks and refuses to run on the main thread, hence the worker
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NXToyResult result;
                try {
                    // Reflection keeps Google Play services optional: without it, Class.forName
                    // throws and the catch reports UNSUPPORTED.
                    Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                            .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    String id = (String) info.getClass().getMethod("getId").invoke(info);
                    NXToyCommonPreferenceController.getInstance().getPreference().edit()
                            .putString(ADVERTISING_ID_KEY, id == null ? "" : id).apply();
                    result = new NXToyResult();
                } catch (Exception e) {
                    ToyLog.d("NXAdsUtil : no advertising id. " + e);
                    // Every exception, not only a missing library, is reported as UNSUPPORTED with
                    // its text, and the cache keeps its earlier value.
                    result = new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), e.toString());
                }
                final NXToyResult answer = result;
                // The answer is posted to the main looper, so the listener always runs on the main
                // thread, whatever happened above.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(answer);
                    }
                });
            }
        }).start();
    }
}
