/*
 * Reads facts about the running app from the PackageManager (version name and code, target SDK,
 * package name, runtime permission state) and derives a digest of the app's signing certificate.
 * getSHA1FromKeyStore hashes the signature bytes. The two public wrappers render that digest
 * either as colon-separated upper-case hex or as unwrapped Base64, and both yield an empty string
 * when no digest was produced. isToyControllerAppInstalled inspects another package by hashing its
 * signatures and comparing each Base64 thumbprint with one fixed value. Every method is static and
 * keeps no state between calls.
 */
package com.callalin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;

import com.callalin.core.toylog.ToyLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NXPackageUtil {
    /**
     * get your app version
     *
     * @param context
     * @return
     */
    public static String getAppVersion(Context context) {
        PackageInfo pi = null;

        try {
            // Flags 0 are enough here because only the version name is read, not signatures or
            // meta-data.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi.versionName;
    }

    /**
     * get your app targetSdkVersion
     *
     * @param context
     * @return
     */
    public static int getTargetSdkVersion(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;

        try {
            applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                return applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the lookup throws or returns null; 0 then marks an unknown target SDK.
        return 0;
    }

    /**
     * get your app code version
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        // -1 stays the result when the lookup throws, marking an unknown version code.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * get applicationId(packageName)
     *
     * @param context
     * @return
     */
    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /**
     * Checks to see if the permissions are available.
     *
     * @param context
     * @param permissionList
     * @return true : All permissions are granted, false : Not all permissions are granted
     */
    public static boolean hasPermission(Context context, String... permissionList) {
        // Stops at the first permission that is not granted; an empty argument list leaves nothing
        // to check and yields true.
        for (String permission : permissionList) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get SHA1 meta-data from KeyStore
     *
     * @param context
     * @return SHA1(HexString Type, colon-separated upper-case byte pairs)
     */
    public static String getHexStringSHA1FromKeyStore(Context context) {
        String sha1 = "";

        byte[] byteSHA1 = getSHA1FromKeyStore(context);

        if (byteSHA1.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < byteSHA1.length; i++) {
                // Masking with 0xff turns a negative byte into the range 0–255 so it prints as
                // exactly two hex digits; for the bytes 0x0A and -1 the loop builds 0A:FF, with no
                // colon after the last byte.
                stringBuilder.append(String.format("%02x", byteSHA1[i] & 0xff).toUpperCase());

                if (i < byteSHA1.length - 1) {
                    stringBuilder.append(":");
                }
            }
            sha1 = stringBuilder.toString();

            String logSave = "Get HexString SHA1 From KeyStore. SHA1 : " + sha1;
            ToyLog.v(logSave);
        }
        return sha1;
    }

    /**
     * Get SHA1 meta-data from KeyStore
     *
     * @param context
     * @return SHA1(Base64String Type)
     */
    public static String getBase64SHA1FromKeyStore(Context context) {
        String sha1 = "";

        byte[] byteSHA1 = getSHA1FromKeyStore(context);

        if (byteSHA1.length > 0) {
            // NO_WRAP keeps the result on one line with no trailing newline.
            sha1 = Base64.encodeToString(byteSHA1, Base64.NO_WRAP);
        }

        return sha1;
    }

    public static Boolean isToyControllerAppInstalled(PackageManager pm) {
        try {
            // GET_SIGNATURES is required for packageInfo.signatures to be filled; a missing
            // package throws NameNotFoundException, which the catch below turns into false.
            PackageInfo packageInfo = pm.getPackageInfo("com.callalin.platform.mobile.toycontroller", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0) {
                return false;
            }

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (Signature signature : signatures) {
                md.update(signature.toByteArray());
                // digest() resets md, so each signature is hashed on its own; Base64.DEFAULT ends
                // its output with a newline, which is why the expected value carries one.
                String thumbPrint = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                if (thumbPrint.equals("8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n")) {
                    return true;
                }
            }

        } catch (Exception e) {
            ToyLog.d("ToyControllerApp was not installed.");
        }

        return false;
    }

    /**
     * Returns the digest of the app's own signing certificate, or an empty array if the package
     * lookup, the digest algorithm or anything else fails; the public wrappers detect that case by
     * its length. When several signatures exist, a fresh digest is made for each and the last one
     * overwrites the earlier results.
     */
    private static byte[] getSHA1FromKeyStore(Context context) {
        byte[] sha1 = new byte[0];
        try {
            ToyLog.d("Get SHA1 From KeyStore with Package Name : " + context.getPackageName());
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                sha1 = md.digest();
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            ToyLog.d(e.getStackTrace().toString());
        } catch (Exception e) {
            ToyLog.d(e.getStackTrace().toString());
        }
        return sha1;
    }
}
