/*
 * Builds one NPAStorage per process on first use. getInstance is synchronized, so concurrent first
 * calls share one object. After the finalizer nulls instance, the next call builds a fresh one.
 */
package kr.co.callalin.mdev.android.storage;

import com.callalin.platform.NXPFinalizer;

/**
 * The SDK's process-wide storage; a reset (NXPDisposalUtil) drops it so it is made anew.
 */
public class NPAStorage {
    private static NPAStorage instance;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    public static synchronized NPAStorage getInstance() {
        if (instance == null) {
            instance = new NPAStorage();
        }
        return instance;
    }
}
