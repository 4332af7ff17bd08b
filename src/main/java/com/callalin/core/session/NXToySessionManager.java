/*
 * Singleton that owns the live NXToySession and one private preferences file. That file holds the
 * session as JSON and one SNS switch per type. initialize must run before any other call, since
 * preferences is null until then. Callers change the session object in place and call saveSession
 * to store it.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

/**
 * Keeps the current session and stores it in the app's preferences. The session is null until
 * initialize has run.
 */
public class NXToySessionManager {
    private static final String PREFERENCE_NAME = "toy_pref";
    private static final String SESSION_KEY = "toysession";
    private static final String SNS_ENABLE_KEY_PREFIX = "snsEnable_";

    private static NXToySessionManager instance;
    /**
     * Once the finalizer has run, the next getInstance builds a fresh manager, which needs
     * initialize again.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private SharedPreferences preferences;
    private NXToySession session;

    private NXToySessionManager() {
    }

    public static synchronized NXToySessionManager getInstance() {
        if (instance == null) {
            instance = new NXToySessionManager();
        }
        return instance;
    }

    /**
     * Restores the stored session, or starts an empty one (npsn 0, no token).
     */
    public void initialize(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(SESSION_KEY, null);
        session = json == null ? null : NXJsonUtil.fromObject(json, NXToySession.class);
        if (session == null) {
            session = new NXToySession();
        }
    }

    public NXToySession getSession() {
        return session;
    }

    public void saveSession() {
        // apply writes in the background. A later initialize replaces the live session with what
        // was stored, so unsaved changes are lost.
        preferences.edit().putString(SESSION_KEY, NXJsonUtil.toJsonString(session)).apply();
    }

    public boolean getSnsEnable(int snsType) {
        // The key is the prefix plus the type: type 3 reads snsEnable_3. A type never set reads
        // false.
        return preferences.getBoolean(SNS_ENABLE_KEY_PREFIX + snsType, false);
    }

    public void setSnsEnable(int snsType, boolean enable) {
        preferences.edit().putBoolean(SNS_ENABLE_KEY_PREFIX + snsType, enable).apply();
    }
}
