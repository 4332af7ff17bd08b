/*
 * Reads the SIM operator codes and the line number from TelephonyManager. Every absence becomes an
 * empty string, so callers never see null.
 */
package kr.co.callalin.mdev.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's network codes and line number. Each getter answers "" when the device has none (or,
 * for the number, when READ_PHONE_STATE is not granted).
 */
public class NXTelephonyUtil {

    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        // Takes the first three characters of the operator string: 12345 gives 123, and anything
        // shorter gives empty.
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        // Takes everything after the third character: 12345 gives 45, and exactly three characters
        // give empty.
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service and a null operator both become empty, which both getters then treat
        // as too short.
        String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        return operator == null ? "" : operator;
    }
}
