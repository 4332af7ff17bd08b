/*
 * getInstance creates one holder lazily under the class lock, and the constructor tries the
 * reflective lookup once. Its result, null on failure, is kept for that holder's lifetime. The
 * finalizer uses the same lock, so disposal and creation cannot interleave.
 */
package com.callalin.platform.store.billing.vendor;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

/**
 * Holds the store vendor of this build. The vendor library is found by class name, so a build
 * without it still runs and getVendorInterface answers null.
 */
public class VendorHolder {

    private static final String GOOGLE_VENDOR_CLASS = "com.callalin.platform.store.vendor.BillingGoogleManager";

    private static VendorHolder instance;

    /** Disposes the vendor and drops the holder; the next getInstance finds the vendor again. */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            synchronized (VendorHolder.class) {
                // Disposes only when both a holder and a vendor exist; a build with no vendor just
                // drops the holder.
                if (instance != null && instance.vendorInterface != null) {
                    instance.vendorInterface.dispose();
                }
                instance = null;
            }
        }
    };

    private final VendorInterface vendorInterface;

    private VendorHolder() {
        VendorInterface vendor = null;
        try {
            // Any failure is caught and logged, and the vendor is then null: a missing class, no
            // no-arg constructor, or a class that does not implement VendorInterface.
            vendor = (VendorInterface) Class.forName(GOOGLE_VENDOR_CLASS).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            ToyLog.e("No store vendor library: " + e);
        }
        vendorInterface = vendor;
    }

    public static synchronized VendorHolder getInstance() {
        // The holder is created on first use, so the class lookup runs then and not at class load.
        if (instance == null) {
            instance = new VendorHolder();
        }
        return instance;
    }

    public VendorInterface getVendorInterface() {
        return vendorInterface;
    }
}
