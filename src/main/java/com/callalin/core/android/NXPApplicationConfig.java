/*
 * Answers the manifest-backed parts of NXPApplicationConfigInterface by handing a context to
 * NXToyApplicationInfoUtil on every call. Nothing is cached, so each getter reads the meta-data
 * again. The context comes from the NXPContextInterface given at construction, with the
 * application context preferred. Subclasses stay abstract until they supply the remaining
 * interface methods.
 */
package com.callalin.core.android;

import android.content.Context;
import android.support.annotation.NonNull;

import com.callalin.core.util.NXToyApplicationInfoUtil;

/**
 * Base of the application configs: the values that only the manifest's meta-data gives.
 * Subclasses add the service key, ids and servers.
 */
public abstract class NXPApplicationConfig implements NXPApplicationConfigInterface {
    /**
     * Every getter goes through this field, so a null passed to the constructor throws
     * NullPointerException on the first getter call.
     */
    private final NXPContextInterface contextInterface;

    public NXPApplicationConfig(@NonNull NXPContextInterface contextInterface) {
        this.contextInterface = contextInterface;
    }

    /**
     * The application context, or the base context while the Application is not created yet.
     */
    protected Context getApplicationContext() {
        Context context = contextInterface.getApplicationContext();
        // Only a null application context triggers the fallback; if the base context is null too,
        // that null reaches NXToyApplicationInfoUtil.
        return context == null ? contextInterface.getBaseContext() : context;
    }

    @Override
    @NonNull
    public String getGoogleWebClientId() {
        return NXToyApplicationInfoUtil.getGoogleWebClientId(getApplicationContext());
    }

    @Override
    @NonNull
    public String getGoogleGameAppId() {
        return NXToyApplicationInfoUtil.getGoogleGameAppId(getApplicationContext());
    }

    @Override
    @NonNull
    public String getAnalyticsServiceID() {
        return NXToyApplicationInfoUtil.getAnalyticsServiceID(getApplicationContext());
    }

    @Override
    @NonNull
    public String getAnalyticsRegionHost() {
        return NXToyApplicationInfoUtil.getAnalyticsRegionHost(getApplicationContext());
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return NXToyApplicationInfoUtil.canSnsConnectWithGuest(getApplicationContext());
    }

    @Override
    @NonNull
    public String getGameId() {
        return NXToyApplicationInfoUtil.getGameID(getApplicationContext());
    }
}
