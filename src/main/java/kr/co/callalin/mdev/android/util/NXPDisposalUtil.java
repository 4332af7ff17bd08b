/*
 * Resets the SDK to a fresh state: it wipes a fixed set of SharedPreferences files plus any extra
 * names recorded in the default preferences, tears down a list of singleton holders through each
 * class's static finalizer field, and then re-runs application manager startup. resetApplication
 * runs these steps in that order, and re-initialisation happens only when every disposal
 * succeeded. The helpers are public and can also be called on their own.
 */
package kr.co.callalin.mdev.android.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.vendor.VendorHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.storage.NPAStorage;
import kr.co.callalin.mdev.work.NXPJobManager;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.promotion.NPPromotionPrefCtl;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;

/**
 * 모든 초기화 요청이 있을 때 초기화가 필요한 데이터 (Preference, 및 모든 Client SDK 내 모든 싱글턴 객체의 Instance 제거 포함)
 */

public class NXPDisposalUtil {

    public static final String APP_PREF_NAME = "toy_pref";
    public static final String NEXON_COM_PREF_NAME = "nxinfo";
    public static final String AUTH_PLUGIN_PRE_NAME = "NPSNSPref" ;
    public static final String PUSH_PREF_NAME = "NotificationData";
    public static final String STORE_PREF_NAME = "com.callalin.platform.store.internal.preferences.APP_SETTINGS";
    public static final String PROMOTION_PREF_NAME = "promotion_pref";
    public static final String PUSH_GCM_PREF_NAME = "NPAccountGCMPref";

    public static final String PUSH_CLASS_PREF_NAME = "RECV_CLASS_NAME";

    public static final String APPLE_SIGNIN_PREF_NAME = "nxpAppleSignInOAuthPreference";

    public static boolean resetApplication() {

        boolean result = false;

        // The application context comes first and the base context is the fallback; with neither,
        // nothing is cleared or disposed and false is returned.
        NXPApplicationManager applicationManager = NXPApplicationManager.getInstance();

        Context context = applicationManager.getApplicationContext();
        if (context == null) {
            context = applicationManager.getBaseContext();
        }

        if (context != null) {

            clearAllPreferences(context);

            // Startup is re-run only when every finalizer call succeeded; if any failed,
            // preferences stay cleared and false is returned. A null Application still yields true
            // after disposal, without onCreate being called.
            if (disposeToyInstance() == true) {

                Application application = applicationManager.getApplication();
                if (application != null) {
                    applicationManager.onCreate(application);
                }

                result = true;
            }
        }

        return result;
    }

    public static void clearAllPreferences(@NonNull Context context) {

        List<String> preferenceNameList = new ArrayList<>(
                                                   Arrays.asList(APP_PREF_NAME, NEXON_COM_PREF_NAME,
                                                                 AUTH_PLUGIN_PRE_NAME, PUSH_PREF_NAME,
                                                                 PUSH_CLASS_PREF_NAME, PUSH_GCM_PREF_NAME,
                                                                 PROMOTION_PREF_NAME,
                                                                 STORE_PREF_NAME,
                                                                 APPLE_SIGNIN_PREF_NAME)) ;

        // Only the key holding the extra names is removed from the default preferences file; its
        // other keys are left alone.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // 기본 Preference에 저장된 공통 Preference 이름 목록도 함께 초기화
        Set<String> commonSet = preferences.getStringSet("NXPCommonPrefKeySetName", null);
        if (commonSet != null && !commonSet.isEmpty()) {
            // The recorded names go after the fixed list, and the key holding them is then
            // dropped, so a later reset clears only the fixed names unless new ones are recorded
            // again.
            preferenceNameList.addAll(commonSet);
            preferences.edit().remove("NXPCommonPrefKeySetName").apply();
        }

        clearPreferences(context, preferenceNameList);
    }

    public static void clearPreferences(@NonNull Context context, @NonNull List<String> preferenceNameList) {

        for (String prefName : preferenceNameList) {
            // Each file is opened with MODE_PRIVATE and cleared through apply(), which updates the
            // in-memory copy at once and writes to disk asynchronously, so this returns before the
            // files are rewritten.
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply();
        }
    }

    public static boolean disposeToyInstance() {

        boolean result = true;

        // Disposal runs in this array's order; each listed class must declare a field named
        // finalizer holding an NXPFinalizer.
        Class<?>[] finalizeClasses = { NPAccount.class, NXToySessionManager.class,
                NXToyCommonPreferenceController.class,
                NexonStore.class, NPAStorage.class,
                NXToyLocaleManager.class, NXBannerManager.class,
                NXBoardManager.class, NXToyPlateManager.class,
                NPOptionManager.class, NPPromotionPrefCtl.class, VendorHolder.class,
                NPActivityResultManager.class, NXRuntimePermissionManager.class,
                NXPJobManager.class, NXPProviderManager.class };

        // 각 클래스의 static "finalizer" 필드를 리플렉션으로 가져와 인스턴스를 제거
        for (Class<?> finalizeClass : finalizeClasses) {
            try {
                Field field = finalizeClass.getDeclaredField("finalizer");
                field.setAccessible(true);

                // get(null) reads a static field. A missing field, an instance field, a null value
                // or a value of another type throws here or on the next line, and control goes to
                // the catch below.
                NXPFinalizer finalizer = (NXPFinalizer) field.get(null);

                finalizer.finalize();

            } catch (Exception ex) {
                // A failure marks the overall result false, but the loop keeps going, so the
                // remaining classes are still disposed.
                result = false;

                ToyLog.d("failed to finalize instance of " + finalizeClass.getName() +
                        ". exception : " + ex.toString());

                ex.printStackTrace();
            }
        }

        return result;
    }
}
