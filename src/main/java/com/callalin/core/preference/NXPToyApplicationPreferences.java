/*
 * Saves one application config as a JSON string under a single key of the "toy_application_pref"
 * preferences and reads it back later. setApplicationConfig copies every interface value,
 * including each ServerType's URL and environment, into a StoredApplicationConfig before
 * NXJsonUtil serializes it. getApplicationConfig parses the string back into that class. The
 * eagerly built singleton holds no preferences until initialize runs, so every other method throws
 * NullPointerException before then.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.requestpostman.request.NXPServerURL;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the application config that a game set through NXPApplicationConfigManager, so it is used
 * again on the next start.
 */
public class NXPToyApplicationPreferences {
    private static final String PREFERENCE_NAME = "toy_application_pref";
    private static final String APPLICATION_CONFIG_KEY = "applicationConfig";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final NXPToyApplicationPreferences instance = new NXPToyApplicationPreferences();

    private SharedPreferences preference;

    private NXPToyApplicationPreferences() {
    }

    public static NXPToyApplicationPreferences getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; calling initialize again just
        // reopens the same file.
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored config, or null when none is stored.
     */
    public NXPApplicationConfigInterface getApplicationConfig() {
        // The null default marks a config that was never stored or has been removed.
        String json = preference.getString(APPLICATION_CONFIG_KEY, null);
        // The object returned is always a StoredApplicationConfig, so its getTag is null and
        // getServerURL answers from the two stored maps.
        return json == null ? null : NXJsonUtil.fromObject(json, StoredApplicationConfig.class);
    }

    public void setApplicationConfig(NXPApplicationConfigInterface applicationConfig) {
        // Overwrites any earlier config. apply updates the in-memory preferences at once and
        // writes to disk in the background, so a following getApplicationConfig already sees the
        // new value.
        preference.edit().putString(APPLICATION_CONFIG_KEY, NXJsonUtil.toJsonString(new StoredApplicationConfig(applicationConfig))).apply();
    }

    public void removeApplicationConfig() {
        // After this, getApplicationConfig returns null until a config is set again.
        preference.edit().remove(APPLICATION_CONFIG_KEY).apply();
    }

    /**
     * A copy of a config's values that Gson can store; each server is kept as its URL and
     * environment.
     */
    private static class StoredApplicationConfig implements NXPApplicationConfigInterface {
        private String googleWebClientId;
        private String googleGameAppId;
        private String serviceKey;
        private String serviceId;
        private String analyticsServiceID;
        private String analyticsRegionHost;
        private int pushVersion;
        private boolean enabledGuestLoginAlert;
        private boolean enabledStoreDebug;
        private boolean supportSnsConnectWithGuest;
        private String clientId;
        private String gameId;
        private NXPServerURL.Environment defaultServerEnvironment;
        /**
         * The constructor fills this map with one entry per ServerType. Together with
         * serverEnvironments it stands in for the NXPServerURL objects, which are not stored
         * themselves.
         */
        private Map<ServerType, String> serverUrls = new HashMap<>();
        private Map<ServerType, NXPServerURL.Environment> serverEnvironments = new HashMap<>();

        StoredApplicationConfig(NXPApplicationConfigInterface config) {
            googleWebClientId = config.getGoogleWebClientId();
            googleGameAppId = config.getGoogleGameAppId();
            serviceKey = config.getServiceKey();
            serviceId = config.getServiceId();
            analyticsServiceID = config.getAnalyticsServiceID();
            analyticsRegionHost = config.getAnalyticsRegionHost();
            pushVersion = config.getPushVersion();
            enabledGuestLoginAlert = config.isEnabledGuestLoginAlert();
            enabledStoreDebug = config.isEnabledStoreDebug();
            supportSnsConnectWithGuest = config.isSupportSnsConnectWithGuest();
            clientId = config.getClientId();
            gameId = config.getGameId();
            defaultServerEnvironment = config.getDefaultServerEnvironment();
            // Asks for every ServerType, so the source config must return a non-null NXPServerURL
            // for each one; otherwise the constructor throws NullPointerException and nothing is
            // saved.
            for (ServerType serverType : ServerType.values()) {
                NXPServerURL serverURL = config.getServerURL(serverType);
                serverUrls.put(serverType, serverURL.getUrl());
                serverEnvironments.put(serverType, serverURL.getEnvironment());
            }
        }

        @NonNull
        @Override
        public String getGoogleWebClientId() {
            return googleWebClientId;
        }

        @NonNull
        @Override
        public String getGoogleGameAppId() {
            return googleGameAppId;
        }

        @NonNull
        @Override
        public String getServiceKey() {
            return serviceKey;
        }

        @NonNull
        @Override
        public String getServiceId() {
            return serviceId;
        }

        @NonNull
        @Override
        public String getAnalyticsServiceID() {
            return analyticsServiceID;
        }

        @NonNull
        @Override
        public String getAnalyticsRegionHost() {
            return analyticsRegionHost;
        }

        @Override
        public int getPushVersion() {
            return pushVersion;
        }

        @NonNull
        @Override
        public NXPServerURL getServerURL(@NonNull final ServerType serverType) {
            // Builds a new wrapper on each call, and the wrapper reads the maps only when a getter
            // runs. A ServerType with no stored entry, such as one added after the config was
            // saved, gives null from both getters.
            return new NXPServerURL() {
                @NonNull
                @Override
                public String getUrl() {
                    return serverUrls.get(serverType);
                }

                @NonNull
                @Override
                public Environment getEnvironment() {
                    return serverEnvironments.get(serverType);
                }
            };
        }

        @Override
        public boolean isEnabledGuestLoginAlert() {
            return enabledGuestLoginAlert;
        }

        @Override
        public boolean isEnabledStoreDebug() {
            return enabledStoreDebug;
        }

        @Override
        public boolean isSupportSnsConnectWithGuest() {
            return supportSnsConnectWithGuest;
        }

        @NonNull
        @Override
        public String getClientId() {
            return clientId;
        }

        @NonNull
        @Override
        public String getGameId() {
            return gameId;
        }

        @Override
        public NXPServerURL.Environment getDefaultServerEnvironment() {
            return defaultServerEnvironment;
        }

        /**
         * The game's own tag object is not stored.
         */
        @Override
        public Object getTag() {
            return null;
        }
    }
}
