// Stand-in for Google Play services' AdvertisingIdClient (ads-identifier, an AAR bound to the
// device's Play services): the device's advertising id, made once and kept, where Play services
// is installed.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * Unlike Play services, this does not throw on the main thread, and it keeps the id per app
     * rather than device-wide.
     */
    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException();
        }
        SharedPreferences preferences = context.getSharedPreferences(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE + ".adid", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
