/*
 * Keeps one session in memory and mirrors it as JSON under one key in private shared preferences.
 * Construction loads it, setSession and remove write back at once, and getSession returns the live
 * object, so edits made to it are stored only on the next save.
 */
package kr.co.callalin.android.sns.nxnet.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.util.NXJsonUtil;

public class NPNXNetSessionManager {
    protected Context applicationContext;
    private static NPNXNetSessionManager instance = null;
    private NPNXNetSession session;
    private SharedPreferences pref;

    /**
     * Opened on first use from the context given at construction, then reused for every read and
     * write.
     */
    protected SharedPreferences getPref() {
        if (pref == null) {
            synchronized (NPNXNetSessionManager.class) {
                pref = applicationContext.getSharedPreferences("NXNetPref", Context.MODE_PRIVATE);
            }
        }

        return pref;
    }

    protected SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    public static NPNXNetSessionManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (NPNXNetSessionManager.class) {
                instance = new NPNXNetSessionManager(ctx);
            }
        }
        return instance;
    }

    private NPNXNetSessionManager(Context applicationContext) {
        this.applicationContext = applicationContext;
        load();
    }

    /**
     * Clears the cached manager so the next getInstance builds a new one and reloads from storage.
     */
    public static void disposeOfInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * An empty session made here is kept in memory but not written until save.
     */
    public NPNXNetSession getSession() {
        if (session == null) {
            session = new NPNXNetSession();
        }
        return session;
    }

    public void setSession(NPNXNetSession session) {
        this.session = session;
        save();
    }

    /**
     * Persists an empty session so a later load no longer sees the old one.
     */
    public void remove() {
        synchronized (NPNXNetSessionManager.class) {
            session = new NPNXNetSession();
            save();
        }
    }

    public void save() {
        synchronized (NPNXNetSessionManager.class) {
            getEditor().putString("nxNet", NXJsonUtil.toJsonString(session)).commit();
        }
    }

    public void load() {
        synchronized (NPNXNetSessionManager.class) {
            // When nothing is stored yet, the text "{}" is parsed instead.
            session = NXJsonUtil.fromObject(getPref().getString("nxNet", "{}"), NPNXNetSession.class);
        }
    }
}
