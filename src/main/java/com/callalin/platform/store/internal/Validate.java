/*
 * Each check either returns quietly or throws. Bad arguments and missing permissions throw
 * NexonStoreException; use before initialization throws NexonStoreNotInitializedException. Callers
 * therefore run these checks before starting any work.
 */
package com.callalin.platform.store.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;
import com.callalin.platform.store.NexonStoreNotInitializedException;

import java.util.Arrays;

/**
 * Argument, permission and state checks of the store SDK; each failure throws.
 */
public class Validate {

    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            // The argument's name goes into the %s of the message.
            throw new NexonStoreException("Argument '%s' cannot be null", name);
        }
    }

    public static void hasInternetPermissions(Context context) {
        hasPermission(context, android.Manifest.permission.INTERNET);
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, BILLING_PERMISSION);
    }

    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            throw new NexonStoreNotInitializedException("The store has not been initialized, call NexonStore.initialize first.");
        }
    }

    /** Both are install-time permissions: declared in the manifest means granted. */
    private static void hasPermission(Context context, String permission) {
        String[] declared = null;
        try {
            // requestedPermissions lists the permissions the manifest declares and is null when
            // none are declared; the check below treats null as missing.
            declared = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // reported below
        }
        // A failed package lookup also leaves declared null, so it throws the same
        // missing-permission error.
        if (declared == null || !Arrays.asList(declared).contains(permission)) {
            throw new NexonStoreException("The app needs the %s permission in AndroidManifest.xml.", permission);
        }
    }
}
