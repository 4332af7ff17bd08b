/*
 * Exposes the application configuration through one singleton that forwards every interface call
 * to a delegate. initialize picks the delegate: the configuration stored in
 * NXPToyApplicationPreferences if there is one, otherwise an NXPDefaultApplicationConfig built
 * from the given context. setApplicationConfig swaps the delegate at run time and keeps the stored
 * copy in step. Getters must not be used before initialize or setApplicationConfig has set a
 * delegate.
 */
package com.callalin.core.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.preference.NXPToyApplicationPreferences;
import com.callalin.core.requestpostman.request.NXPServerURL;

public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {
    /**
     * Null until initialize or setApplicationConfig runs. Every getter dereferences it directly,
     * so an earlier call throws NullPointerException.
     */
    private NXPApplicationConfigInterface applicationConfigInterface;

    private NXPApplicationConfigManager() {
    }

    /**
     * Holder class: the instance is created when getInstance first touches Singleton, and JVM
     * class initialization makes that creation happen once.
     */
    private static class Singleton {
        private final static NXPApplicationConfigManager instance = new NXPApplicationConfigManager();
    }

    public static NXPApplicationConfigManager getInstance() {
        return Singleton.instance;
    }

    /**
     * With isNeedAssert true, a missing delegate raises IllegalArgumentException whose message
     * points at the manifest. That is because initialize is reached from
     * NXPApplicationManager.onCreate, which the toy Application classes call.
     */
    public static NXPApplicationConfigManager getInstance(boolean isNeedAssert) {
        NXPApplicationConfigManager instance = getInstance();

        if (isNeedAssert && instance.applicationConfigInterface == null) {
            throw new IllegalArgumentException("Check the Application's name in AndroidManifest.xml. Set the android:name=\"com.callalin.core.android.NXPToyApplication\" or android:name=\"com.callalin.core.android.NXPToyMultidexApplication\" under the application tag.");
        }

        return instance;
    }

    public void initialize(@NonNull NXPContextInterface context) {
        // A configuration saved earlier by setApplicationConfig takes priority over the values the
        // default config reads.
        applicationConfigInterface = NXPToyApplicationPreferences.getInstance().getApplicationConfig();
        if (applicationConfigInterface == null) {
            applicationConfigInterface = new NXPDefaultApplicationConfig(context);
        }
    }

    @Override
    @NonNull
    public String getGoogleWebClientId() {
        return applicationConfigInterface.getGoogleWebClientId();
    }

    @Override
    @NonNull
    public String getGoogleGameAppId() {
        return applicationConfigInterface.getGoogleGameAppId();
    }

    @Override
    @NonNull
    public String getServiceKey() {
        return applicationConfigInterface.getServiceKey();
    }

    @Override
    @NonNull
    public String getServiceId() {
        return applicationConfigInterface.getServiceId();
    }

    @Override
    @NonNull
    public String getAnalyticsServiceID() {
        return applicationConfigInterface.getAnalyticsServiceID();
    }

    @Override
    @NonNull
    public String getAnalyticsRegionHost() {
        return applicationConfigInterface.getAnalyticsRegionHost();
    }

    @Override
    public int getPushVersion() {
        return applicationConfigInterface.getPushVersion();
    }

    @Override
    @NonNull
    public NXPServerURL getServerURL(@NonNull ServerType serverType) {
        return applicationConfigInterface.getServerURL(serverType);
    }

    @Override
    public boolean isEnabledGuestLoginAlert() {
        return applicationConfigInterface.isEnabledGuestLoginAlert();
    }

    @Override
    public boolean isEnabledStoreDebug() {
        return applicationConfigInterface.isEnabledStoreDebug();
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return applicationConfigInterface.isSupportSnsConnectWithGuest();
    }

    @Override
    @NonNull
    public String getClientId() {
        return applicationConfigInterface.getClientId();
    }

    @Override
    @NonNull
    public String getGameId() {
        return applicationConfigInterface.getGameId();
    }

    @Override
    @Nullable
    public NXPServerURL.Environment getDefaultServerEnvironment() {
        return applicationConfigInterface.getDefaultServerEnvironment();
    }

    @Override
    @Nullable
    public Object getTag() {
        return applicationConfigInterface.getTag();
    }

    /**
     * Null resets the delegate to the default config built on NXPApplicationManager and deletes
     * the stored one. A non-null config is stored, so the next initialize picks it up again.
     */
    public void setApplicationConfig(@Nullable NXPApplicationConfigInterface applicationConfig) {
        if (applicationConfig == null) {
            applicationConfigInterface = new NXPDefaultApplicationConfig(NXPApplicationManager.getInstance());
            NXPToyApplicationPreferences.getInstance().removeApplicationConfig();
        } else {
            applicationConfigInterface = applicationConfig;
            NXPToyApplicationPreferences.getInstance().setApplicationConfig(applicationConfig);
        }
    }
}
