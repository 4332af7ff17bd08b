/*
 * Gathers the device and account details for a sign-in request's optional block, all at
 * construction, and exposes them through getters; every field is final, so picking up changed
 * values needs a new instance.
 */
package kr.co.callalin.npaccount.auth.request.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.callalin.core.preference.NXToyCommonPreferenceController;

/**
 * The "optional" block of the sign-in style requests: the device, its user-given name, the
 * account's e-mail, a Facebook business token and the carrier. Read once, when it is made.
 */
public class NXToySignInRequestOptionalBody {
    private final String deviceModelName;
    private final String deviceName;
    private final String emailId;
    private final String fbBizToken;
    private final String carrierName;

    public NXToySignInRequestOptionalBody(Context context, String emailId, String fbBizToken) {
        // DEVICE_NAME may be unset and then reads as null; in that case deviceName falls back to
        // Build.MODEL, so with no user-given name both device fields hold the same value.
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        this.deviceModelName = Build.MODEL;
        this.deviceName = name == null ? Build.MODEL : name;
        this.emailId = emailId;
        this.fbBizToken = fbBizToken;
        // The carrier name is copied from the shared preference controller now, so a carrier saved
        // later is not seen by this instance.
        this.carrierName = NXToyCommonPreferenceController.getInstance().getCarrierName();
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }

    public String getCarrierName() {
        return carrierName;
    }
}
