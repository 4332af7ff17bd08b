/*
 * Holds the store SDK's process-wide static state and its one-time setup. initialize picks the
 * vendor from VendorHolder, resolves the client id from the argument or the manifest, checks
 * permissions, keeps the application context, creates a fresh ticket and records the vendor's
 * market type before asking the vendor to start in-app billing asynchronously. The initialized
 * flag gates repeat setup and is cleared again on vendor failure or dispose. Getters for the
 * context, client id and market type go through Validate.isInitialized first, while the ticket,
 * executor and debug activity accessors do not.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class NexonStore {

    private static final String TAG = NexonStore.class.getName();

    private static final String TICKET_PREFIX = "ttc.ne1.";
    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";

    private static volatile String ticket;

    private static Boolean initialized = false;

    private static Context applicationContext;
    private static volatile String marketType;
    private static volatile Executor executor;
    private static final Object LOCK = new Object();
    private static WeakReference<Activity> activityForDebug;

    public static final String USER_TYPE = "toy";
    private static volatile String clientId;

    public static final String MARKET_TYPE_GOOGLE_STORE = "gps";
    public static final String MARKET_TYPE_SAMSUNG_STORE = "sgs";
    public static final String MARKET_TYPE_ONE_STORE = "one";

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            initialized = false;
            applicationContext = null;
            marketType = null;
            clientId = null;
            if (activityForDebug != null) {
                activityForDebug.clear();
                activityForDebug = null;
            }
        }
    };

    public synchronized static void initialize(String clientId, final Context applicationContext,
                                               final InitializeCallback callback) {
        ToyLog.d("nexon-store initialize called initialized:" + initialized);
        ToyLog.d("nexon-store sdk version: [" + NexonStore.getSdkVersion() + "]");

        // Already set up: report success at once without touching the vendor, the client id or the
        // ticket.
        if (initialized) {
            if (callback != null) {
                callback.onInitialized(null);
            }
            return;
        }
        final VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        // No billing vendor is available, so the StoreLibraryNotFound code and message are
        // returned, with the message reused as the description, and the flag stays false.
        if (vendorInterface == null) {
            if (callback != null) {
                int errorCode = Constants.ErrorCode.StoreLibraryNotFound.getValue();
                String errorMessage = Constants.ErrorCode.StoreLibraryNotFound.getMessage();

                callback.onInitialized(new Error(errorCode, errorMessage, errorMessage));
            }
            return;
        }
        // A null or empty argument falls back to the manifest entry; whatever results, possibly
        // null, is stored before the context checks below.
        if (Utility.isNullOrEmpty(clientId)) {
            clientId = loadClientIdFromMetadata(applicationContext);
        }
        setClientId(clientId);
        Validate.notNull(applicationContext, "ApplicationContext");
        Validate.hasInternetPermissions(applicationContext);
        Validate.hasBillingPermission(applicationContext);

        // Keeps the context's application context rather than the passed object, so an Activity
        // handed in is not held in a static field.
        NexonStore.applicationContext = applicationContext.getApplicationContext();
        // Set before the vendor answers, so a repeated initialize call from here on returns
        // success immediately; onFailedToRequest below resets it.
        initialized = true;

        // A new ticket on every setup that gets this far: the fixed prefix followed by
        // Utility.getUUID(). An initialize after dispose therefore replaces the previous ticket.
        setTicket(TICKET_PREFIX + Utility.getUUID());

        marketType = vendorInterface.getStoreType();

        vendorInterface.initializeIAB(applicationContext, clientId, new VendorInterface.IABInitCallback() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInitialized(null);
                }
            }

            @Override
            public void onFailedToRequest(int errorCode, String errorMessage) {
                initialized = false;

                if (callback != null) {
                    callback.onInitialized(new Error(errorCode, errorMessage, errorMessage));
                }
            }
        });
    }

    public synchronized static void initialize(Context applicationContext, final InitializeCallback callback) {
        initialize(null, applicationContext, callback);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Billing.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the vendor and clears only the initialized flag; the client id, context, market
     * type and ticket keep their values until the next initialize overwrites them.
     */
    public static void dispose() {
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        if (vendorInterface != null) {
            vendorInterface.dispose();
        }

        initialized = false;
    }

    /**
     * Failure detail delivered to InitializeCallback; initialize fills message and description
     * with the same text.
     */
    public static class Error {

        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        @Override
        public String toString() {
            return "{code:" + code + ", message:" + message + ", description:" + description + "}";
        }
    }

    public interface InitializeCallback {

        /**
         * @param error will be null on success or it will describe the error that occurred.
         */
        void onInitialized(Error error);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static Context getApplicationContext() {
        Validate.isInitialized();

        return applicationContext;
    }

    public static String getSdkVersion() {
        return "1.3.2";
    }

    public static String getClientId() {
        Validate.isInitialized();

        return clientId;
    }

    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    public static String getTicket() {
        return ticket;
    }

    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    public static String getMarketType() {
        Validate.isInitialized();
        return marketType;
    }

    /**
     * Lazily defaults to AsyncTask.THREAD_POOL_EXECUTOR. Both the check and the fill happen under
     * LOCK, the same lock setExecutor takes, so a value set there is not replaced by the default.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }
        return executor;
    }

    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");
        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    /**
     * Drops any earlier reference first, so passing null just clears it. Only a weak reference is
     * kept, so the Activity can still be garbage-collected.
     */
    public static void setActivityForDebug(@Nullable Activity activity) {
        if (activityForDebug != null) {
            activityForDebug.clear();
            activityForDebug = null;
        }

        if (activity != null) {
            activityForDebug = new WeakReference<>(activity);
        }
    }

    @Nullable
    public static Activity getActivityForDebug() {
        // Null when nothing was set or the Activity has already been collected.
        return activityForDebug == null ? null : activityForDebug.get();
    }


    /**
     * Returns null when the package lookup fails or the app declares no meta-data at all. Throws
     * NexonStoreException when meta-data exists but the client id entry is missing, empty or not a
     * string.
     */
    static String loadClientIdFromMetadata(Context context) {
        String clientId = null;
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return clientId;
        }
        if (ai != null && ai.metaData != null) {
            Object clientIdObject = ai.metaData.get(CLIENT_ID_PROPERTY);
            // A non-string value, such as a number the manifest parser stored as an Integer, is
            // treated as missing and leads to the exception below.
            if (clientIdObject instanceof String) {
                clientId = (String) clientIdObject;
            } else {
                clientId = null;
            }

            if (Utility.isNullOrEmpty(clientId)) {
                throw new NexonStoreException("Check the '" + CLIENT_ID_PROPERTY + "' meta-data in AndroidManifest.xml.");
            }
        }

        return clientId;
    }
}
