/*
 * Fallback configuration used when no configuration has been stored. The service key, service ID,
 * client ID, push version and guest-login alert flag come from NXToyApplicationInfoUtil, read
 * through the application context. Store debug is off and the default environment and tag are
 * null. Server URLs are chosen by server type.
 */
package com.callalin.core.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.requestpostman.request.NXPArenaPageServerURL;
import com.callalin.core.requestpostman.request.NXPBoltServerURL;
import com.callalin.core.requestpostman.request.NXPCommunityServerURL;
import com.callalin.core.requestpostman.request.NXPEmptyServerURL;
import com.callalin.core.requestpostman.request.NXPPageServerURL;
import com.callalin.core.requestpostman.request.NXPPushServerURL;
import com.callalin.core.requestpostman.request.NXPServerURL;
import com.callalin.core.requestpostman.request.NXPStoreServerURL;
import com.callalin.core.requestpostman.request.NXPWebShopServerURL;
import com.callalin.core.util.NXToyApplicationInfoUtil;

public class NXPDefaultApplicationConfig extends NXPApplicationConfig {

    public NXPDefaultApplicationConfig(@NonNull NXPContextInterface contextInterface) {
        super(contextInterface);
    }

    @Override
    @NonNull
    public String getServiceKey() {
        return NXToyApplicationInfoUtil.getServiceKey(getApplicationContext());
    }

    @Override
    @NonNull
    public String getServiceId() {
        return NXToyApplicationInfoUtil.getServiceID(getApplicationContext());
    }

    @Override
    @NonNull
    public String getClientId() {
        return NXToyApplicationInfoUtil.getClientID(getApplicationContext());
    }

    @Override
    public int getPushVersion() {
        return NXToyApplicationInfoUtil.getPushVersion(getApplicationContext());
    }

    @Override
    public boolean isEnabledGuestLoginAlert() {
        return NXToyApplicationInfoUtil.useGuestLoginAlert(getApplicationContext());
    }

    @Override
    public boolean isEnabledStoreDebug() {
        // Store debug is fixed off here, so it can only be on when another configuration is
        // installed through NXPApplicationConfigManager.setApplicationConfig.
        return false;
    }

    @Override
    @NonNull
    public NXPServerURL getServerURL(@NonNull NXPApplicationConfigInterface.ServerType serverType) {
        // Each call builds a new URL object. StoreVerify and any type not listed get
        // NXPEmptyServerURL; for example, Page maps to NXPPageServerURL while Arena maps to
        // NXPArenaPageServerURL.
        switch (serverType) {
            case Bolt:
                return new NXPBoltServerURL();
            case Push:
                return new NXPPushServerURL();
            case Store:
                return new NXPStoreServerURL();
            case Page:
                return new NXPPageServerURL();
            case WebShop:
                return new NXPWebShopServerURL();
            case StoreVerify:
                return new NXPEmptyServerURL();
            case Community:
                return new NXPCommunityServerURL();
            case Arena:
                return new NXPArenaPageServerURL();
            default:
                return new NXPEmptyServerURL();
        }
    }

    @Override
    @Nullable
    public NXPServerURL.Environment getDefaultServerEnvironment() {
        return null;
    }

    @Override
    @Nullable
    public Object getTag() {
        return null;
    }
}
