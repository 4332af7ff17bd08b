/*
 * Reads app configuration from the meta-data block of the app's own ApplicationInfo, which
 * getApplicationInfo fetches again on every call, replacing a null Bundle with an empty one so
 * that lookups fall back to their defaults. Several getters take fields from a dot-separated
 * service key such as 2003.NDg1MaY5dDUz.toy, picked out by index through
 * getValueOfServiceKeyAtIndex, which throws IllegalArgumentException on a malformed key. Other
 * getters return plain meta-data values with defaults. The service ID and analytics ID fall back
 * between a dedicated meta-data entry and the service key.
 */
package com.callalin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;

public class NXToyApplicationInfoUtil {
    /**
     * Positions of the fields in the service key after splitting on dots; a key may carry three or
     * four fields, the fourth being optional.
     */
    public static final int INDEX_OF_SERVICE_ID = 0;        // ServiceKey : {ServiceID}.ClientID.GameID.AnalyticsServiceID
    public static final int INDEX_OF_CLIENT_ID = 1;         // ServiceKey : ServiceID.{ClientID}.GameID.AnalyticsServiceID
    public static final int INDEX_OF_GAME_ID = 2;           // ServiceKey : ServiceID.ClientID.{GameID}.AnalyticsServiceID
    private static final int INDEX_OF_ANALYTICS_SERVICE_ID = 3;   // ServiceKey : ServiceID.ClientID.GameID.{AnalyticsServiceID}

    /**
     * Meta-data name of the ServiceKey registered in the AndroidManifest.xml
     */
    private static final String TOY_SERVICE_KEY = "com.callalin.platform.ServiceKey";

    public static String getServiceKey(Context context) {
        return getApplicationInfo(context).metaData.getString(TOY_SERVICE_KEY, "");
    }

    public static String getServiceID(Context context) {

        String serviceKey = getServiceKey(context);
        // Second source for the service ID, read as a string and null when absent.
        String npaServiceID = getApplicationInfo(context).metaData.getString("NPAServiceID");

        if (NXStringUtil.isNull(serviceKey) && NXStringUtil.isNull(npaServiceID)) {
            throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' or 'NPAServiceID' meta-data in AndroidManifest.xml. com.callalin.platform.ServiceKey format ex) 2003.NDg1MaY5dDUz.toy , NPAServiceID format ex) NPA_1003");
        } else if (NXStringUtil.isNotNull(serviceKey)) {
            return getValueOfServiceKeyAtIndex(serviceKey, INDEX_OF_SERVICE_ID);
        }
        // Reached only when the service key is blank and the NPA value is set, so the prefix is
        // dropped: NPA_1003 gives 1003.
        return npaServiceID.replace("NPA_", "");
    }

    public static String getClientID(Context context) {
        String serviceKet = getServiceKey(context);
        String clientId = "";

        if (NXStringUtil.isNull(serviceKet)) {
            ToyLog.d("ClientID of ServiceKey not included");
        } else {
            // A key that is present but has fewer than three fields makes this throw rather than
            // return an empty string.
            clientId = getValueOfServiceKeyAtIndex(serviceKet, INDEX_OF_CLIENT_ID);
        }

        return clientId;
    }

    public static String getGameID(Context context) {
        String serviceKet = getServiceKey(context);
        String gameId = "";

        if (NXStringUtil.isNull(serviceKet)) {
            ToyLog.d("GameID of ServiceKey not included");
        } else {
            gameId = getValueOfServiceKeyAtIndex(serviceKet, INDEX_OF_GAME_ID);
        }

        return gameId;
    }

    public static String getAnalyticsServiceID(Context context) {
        // String.valueOf turns an absent entry into the text "null", and turns a numeric entry,
        // which manifest meta-data may store as a number, into its digits.
        String metaDataValue = String.valueOf(getApplicationInfo(context).metaData.get("com.callalin.platform.AnalyticsServiceID"));

        String analyticsServiceID;

        if ("null".equals(metaDataValue)) {
            analyticsServiceID = "";
            ToyLog.d("Meta-data 'com.callalin.platform.AnalyticsServiceID' is not included in AndroidManifest.xml");
            return analyticsServiceID;
        }

        // A present but blank entry falls back to the fourth service key field, which must be
        // numeric: 2003.abc.toy.77 gives 77, while 2003.abc.toy gives an empty string.
        if (NXStringUtil.isNull(metaDataValue)) {
            String serviceKey = getServiceKey(context);

            if (NXStringUtil.isNull(serviceKey)) {
                ToyLog.d("ServiceKey not included");
                return "";
            }

            String[] splitStringArray = serviceKey.split("\\.");

            if (splitStringArray.length < 4) {
                ToyLog.d("AnalyticsID not included in ServiceKey.");
                return "";
            }

            metaDataValue = splitStringArray[INDEX_OF_ANALYTICS_SERVICE_ID];

            if (NXStringUtil.isNull(metaDataValue)) {
                ToyLog.d("AnalyticsID not included in ServiceKey.");
                return "";
            }

            if (!NXStringUtil.isNumeric(metaDataValue)) {
                ToyLog.d("AnalyticsID is not numeric");
                return "";
            }
        }

        if (NXStringUtil.isNull(metaDataValue)) {
            analyticsServiceID = "";
            ToyLog.d("Meta-data 'com.callalin.platform.AnalyticsServiceID' is empty.");
        } else {
            analyticsServiceID = metaDataValue;
        }

        return analyticsServiceID;
    }

    public static String getAnalyticsRegionHost(Context context) {
        String metaDataValue = getApplicationInfo(context).metaData.getString("com.callalin.platform.AnalyticsRegionHost");

        String analyticsRegionHost;

        if (NXStringUtil.isNull(metaDataValue)) {
            // Default host, used whenever the entry is absent or blank.
            analyticsRegionHost = "jp.livelog.example";
            ToyLog.d("Analytics region host not included");
        } else {
            analyticsRegionHost = metaDataValue;
        }

        return analyticsRegionHost;
    }

    public static boolean canSnsConnectWithGuest(Context context) {
        String metaData = getApplicationInfo(context).metaData.getString("snsConnectWithGuest", "");
        // Only the exact, case-sensitive text enable turns the option on; absent meta-data reads
        // as an empty string and gives false.
        return "enable".equals(metaData);
    }

    public static int getPushVersion(Context context) {
        Object metaDataValue = getApplicationInfo(context).metaData.get("com.callalin.platform.push.version");

        // Meta-data may arrive as text or as a number, so both are accepted: "2" and 2 both give
        // 2. Text that is not an integer throws, and an absent or differently typed entry falls to
        // the default of 1.
        if (metaDataValue instanceof String) {
            String versionValue = (String) metaDataValue;
            try {
                return Integer.valueOf(versionValue);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Check the 'com.callalin.platform.push.version' meta-data in AndroidManifest.xml. Value must be Number format. ex) 1 or 2");
            }
        } else if (metaDataValue instanceof Number) {
            return ((Number) metaDataValue).intValue();
        }

        return 1;
    }

    public static boolean useGuestLoginAlert(Context context) {
        return getApplicationInfo(context).metaData.getBoolean("NPAccountGuestLoginAlert", false);
    }

    public static String getGoogleWebClientId(Context context) {
        return getApplicationInfo(context).metaData.getString("com.google.oauth.server_web_client_id", "");
    }

    public static String getGoogleGameAppId(Context context) {
        return getApplicationInfo(context).metaData.getString("com.google.android.gms.games.APP_ID", "");
    }

    /**
     * Any failure to look up the app's own package is rethrown as IllegalArgumentException, so
     * callers never see a checked exception.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            throw new IllegalArgumentException("Package not found. exception : " + e.toString());
        }
        if (applicationInfo.metaData == null) {
            // Callers read metaData without null checks, so an app with no meta-data gets an empty
            // Bundle and each getter returns its default.
            applicationInfo.metaData = new Bundle();
        }
        return applicationInfo;
    }

    /**
     * Gets the value of the given serviceKey index.
     *
     * @param serviceKey
     * @param serviceKeyIndex
     * @return
     */
    public static String getValueOfServiceKeyAtIndex(String serviceKey, int serviceKeyIndex) {
        // The dot is escaped because split takes a regular expression, and split drops trailing
        // empty fields, so 2003.abc. yields two fields and fails the length check below.
        String[] splitStringArray = serviceKey.split("\\.");
        if (splitStringArray.length < 3) {
            throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy");
        }

        // A blank field at the requested index is rejected; for example, 2003..toy splits into
        // three fields, but asking for index 1 finds the empty middle one and throws.
        if (NXStringUtil.isNull(splitStringArray[serviceKeyIndex])) {
            throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy");
        }

        return splitStringArray[serviceKeyIndex];
    }
}
