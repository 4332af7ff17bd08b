/*
 * Holds one instance of each sign-in provider, keyed by the integer value of its login type, for
 * the rest of the SDK to look up. init must run once with an Activity first; until then every
 * lookup gives null and the list is empty. All access to the map goes through synchronized methods
 * on the one manager. The static finalizer drops that manager, so a later getInstance starts with
 * no providers and needs init again.
 */
package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.apple.NXPAppleSignIn;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxnet.NPNexonNet;

/**
 * Creates the sign-in providers once for the game's Activity and hands them out by login type.
 */
public class NXPProviderManager {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile NXPProviderManager instance;

    /** Read by NXPDisposalUtil through reflection; drops the providers. */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            NXPProviderManager.instance = null;
        }
    };

    /**
     * LinkedHashMap keeps the insertion order of init, so getAllSNSList returns the providers in
     * that order.
     */
    private final Map<Integer, NPAuthPlugin> providers = new LinkedHashMap<>();

    public static NXPProviderManager getInstance() {
        if (instance == null) {
            synchronized (NXPProviderManager.class) {
                if (instance == null) {
                    instance = new NXPProviderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates every provider the SDK has, the first time only. The Activity is kept by the
     * providers that read its manifest or show their screens on it.
     */
    public synchronized void init(Activity activity) {
        // A second init, even with another Activity, does nothing, and the providers keep what
        // they were given the first time.
        if (!providers.isEmpty()) {
            return;
        }
        // The providers built with this context never hold the Activity. Only the two Google
        // providers below receive the Activity itself.
        Context context = activity.getApplicationContext();
        providers.put(NXToyLoginType.LoginTypeNXArena.getValue(), new NXPArena(context));
        providers.put(NXToyLoginType.LoginTypeNXNet.getValue(), new NPNexonNet(context));
        providers.put(NXToyLoginType.LoginTypeNXCom.getValue(), new NPNexonCom(context));
        providers.put(NXToyLoginType.LoginTypeGameCenter.getValue(), new NPGoogleGame(activity));
        providers.put(NXToyLoginType.LoginTypeGoogle.getValue(), new NPGoogleSignIn(activity));
        providers.put(NXToyLoginType.LoginTypeApple.getValue(), new NXPAppleSignIn(context));
        providers.put(NXToyLoginType.LoginTypeFaceBook.getValue(), new NPFacebook(context));
        providers.put(NXToyLoginType.LoginTypeEmail.getValue(), new NPEmail(context));
    }

    /** The provider of this login type, or null when the SDK has none (or init has not run). */
    public synchronized NPAuthPlugin getProvider(int loginType) {
        return providers.get(loginType);
    }

    /** The Play Games provider (login type GameCenter), whose connection NXPGameCenterManager keeps. */
    public synchronized NPGoogleGame getGoogleGameProvider() {
        return (NPGoogleGame) providers.get(NXToyLoginType.LoginTypeGameCenter.getValue());
    }

    /** The Facebook provider, which also shares, sends game requests and logs app events. */
    public synchronized NPFacebook getFacebookProvider() {
        return (NPFacebook) providers.get(NXToyLoginType.LoginTypeFaceBook.getValue());
    }

    /** Every provider but the Play Games one, which is a game platform rather than an account link. */
    public synchronized List<NPAuthPlugin> getAllSNSList() {
        // A new list, so callers may change it without touching the map.
        List<NPAuthPlugin> list = new ArrayList<>(providers.values());
        // Calling the synchronized getter here is allowed because the lock is reentrant. Before
        // init the list is empty and this removes nothing.
        list.remove(getGoogleGameProvider());
        return list;
    }
}
