/*
 * Builds one NXPJobManager per process on first use. getInstance is synchronized, so concurrent
 * first calls share one object. After the finalizer nulls instance, the next call builds a fresh
 * one.
 */
package kr.co.callalin.mdev.work;

import com.callalin.platform.NXPFinalizer;

/**
 * The SDK's background job manager; a reset (NXPDisposalUtil) drops it so it is made anew.
 */
public class NXPJobManager {
    private static NXPJobManager instance;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    public static synchronized NXPJobManager getInstance() {
        if (instance == null) {
            instance = new NXPJobManager();
        }
        return instance;
    }
}
