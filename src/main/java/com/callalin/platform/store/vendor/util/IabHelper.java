/*
 * The lifecycle is startSetup, then any number of queries, purchases and consumes, then
 * disposeWhenFinished. asyncOperation is the one shared busy flag: flagStartAsync claims it or
 * throws IabAsyncInProgressException, and flagEndAsync releases it and runs a deferred dispose.
 * Inventory queries and consumes call the service on a new background thread and post their answer
 * to mainHandler. A purchase starts on the caller's thread and ends in handleActivityResult.
 * setupDone, disposed and service together decide isCompleteSetup.
 */
package com.callalin.platform.store.vendor.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's helper over Google Play's in-app billing service (API 3, API 6 for a purchase with
 * extra parameters): binds the service, queries product details and owned purchases, runs the
 * purchase screen and consumes. One asynchronous operation runs at a time and its answer comes
 * on the main thread, after the operation is marked finished so the listener may start the
 * next. Purchases are verified by the store server from their purchase data, so no local
 * signature check is made and the public key may be null.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes are the helper's own, so they cannot clash with Google Play's non-negative
     * response codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Keys of the Bundles and Intents the billing service sends and receives.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";

    /**
     * Only in-app products are queried and bought; every service call passes this type.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /** inventory is null when the query failed. */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on connect and cleared on disconnect or dispose; isCompleteSetup checks it.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean setupDone;
    private boolean disposed;
    /**
     * Set when disposal is asked for while an operation runs, so that flagEndAsync disposes
     * instead.
     */
    private boolean disposeAfterAsync;
    /**
     * Name of the running operation, null when idle; it also fills the busy exception's message.
     */
    private String asyncOperation;
    /**
     * Stored by launchPurchaseFlow so handleActivityResult can tell its own result from the host's
     * other results.
     */
    private int purchaseRequestCode;
    /**
     * Non-null only while a launched purchase screen awaits its result.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Only the application context is kept, so the helper holds no Activity; the key argument is
     * not stored.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * The answer comes from onServiceConnected once connected, or synchronously when the bind is
     * refused.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // A null binder is reported as billing unavailable instead of being called.
                    int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // setupDone is set before the listener runs, so the listener can already rely on
                // isCompleteSetup.
                setupDone = result.isSuccess();
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A lost connection leaves setupDone as it was, but isCompleteSetup turns false
                // through the null service.
                service = null;
            }
        };
        // setPackage limits the bind to Google Play's own package, so no other app can answer this
        // action.
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // bindService returns false when nothing answers the action; the listener is then called
        // before startSetup returns.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean isCompleteSetup() {
        return setupDone && !disposed && service != null;
    }

    /**
     * Queries the owned purchases and, with querySkuDetails, the details of the owned products
     * and of moreItemSkus. Only in-app products are sold, so moreSubsSkus is not queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Claimed on the caller's thread, so a second call throws at once instead of racing the
        // worker thread.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                // Owned purchases come first. Details are queried only when that succeeded and
                // were asked for, so the SKU list includes the owned products.
                result = queryPurchases(inventory);
                if (result.isSuccess() && querySkuDetails) {
                    result = querySkuDetails(inventory, moreItemSkus);
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
            } catch (Exception e) {
                // Any other exception, for example from parsing an answer or a missing list,
                // becomes IABHELPER_BAD_RESPONSE.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad answer while refreshing inventory: " + e);
            }
            final IabResult finalResult = result;
            // A partly filled inventory is never handed out: on failure the listener gets null.
            final Inventory finalInventory = result.isSuccess() ? inventory : null;
            mainHandler.post(() -> {
                // This runs on the main thread; a pending dispose therefore happens before the
                // listener sees the result.
                flagEndAsync();
                listener.onQueryInventoryFinished(finalResult, finalInventory);
            });
        }).start();
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Owned purchases only, with no product details.
        queryInventoryAsync(false, null, null, listener);
    }

    private IabResult queryPurchases(Inventory inventory) throws Exception {
        Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error querying owned items.");
        }
        for (String json : owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST)) {
            Purchase purchase = new Purchase(json);
            // Purchases are keyed by SKU, so a later entry with the same SKU replaces the earlier
            // one.
            inventory.purchaseMap.put(purchase.getSku(), purchase);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(Inventory inventory, List<String> moreSkus) throws Exception {
        // Starts from the owned SKUs and adds each extra SKU once, so duplicates in moreSkus are
        // asked for only once.
        ArrayList<String> skus = new ArrayList<>(inventory.purchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // Asks in batches of at most 20 SKUs: 45 SKUs go as 20, 20 and 5, at starts 0, 20 and 40.
        // An error in any batch stops the loop and returns that error.
        for (int start = 0; start < skus.size(); start += 20) {
            Bundle query = new Bundle();
            query.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(skus.subList(start, Math.min(start + 20, skus.size()))));
            Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = details.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error querying product details.");
            }
            for (String json : details.getStringArrayList(DETAILS_LIST)) {
                SkuDetails skuDetails = new SkuDetails(json);
                inventory.skuMap.put(skuDetails.getSku(), skuDetails);
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Opens Google Play's purchase screen; the answer comes when the host Activity hands its
     * onActivityResult to handleActivityResult with this requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData, Bundle extraParams) throws IabAsyncInProgressException {
        // Claimed before the service call; every exit that does not reach the purchase screen
        // releases it again below.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // API 6 passes extraData as the developer payload, together with extraParams.
            Bundle buyIntent = service.getBuyIntentExtraParams(6, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData, extraParams);
            int response = buyIntent.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntent.getParcelable(BUY_INTENT);
                // Request code and listener are stored only once the intent is ready, so
                // handleActivityResult ignores results until a screen was really launched.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the operation still claimed; handleActivityResult releases it.
                return;
            }
            failure = new IabResult(response, "Unable to buy item.");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        // On failure the listener is cleared and the operation released before reporting, all on
        // the caller's thread.
        purchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Returns false for a result that is not the purchase screen's. A screen closed without an
     * answer is the player's cancel (response 1).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both must hold: another request code, or the same code with no purchase pending, is left
        // to the host.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared first, so a repeated result for the same code is not handled twice.
        purchaseListener = null;
        flagEndAsync();

        // A missing RESPONSE_CODE counts as OK, so the outcome then rests on resultCode alone.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Purchase purchase = null;
        IabResult result;
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // With null data or purchase JSON that fails to parse, the exception is caught and
                // BAD_RESPONSE is reported with no purchase.
                purchase = new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
            } catch (Exception e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else {
            // Any other mix keeps Google Play's own response when it gave one: RESULT_CANCELED
            // with response 1 reports 1, and RESULT_OK with response 3 reports 3.
            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Problem purchasing item.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                // The purchase's token, not its order id, names what is consumed.
                int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                // The service's response is reported as it is; only 0 counts as consumed.
                result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
            }
            final IabResult finalResult = result;
            mainHandler.post(() -> {
                flagEndAsync();
                listener.onConsumeFinished(purchase, finalResult);
            });
        }).start();
    }

    /** Unbinds the service now, or once the running operation has answered. */
    public synchronized void disposeWhenFinished() {
        // Checked under the lock, so it cannot slip between an operation's start and its end.
        if (asyncOperation != null) {
            disposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Check and claim happen under one lock, so two threads cannot both start an operation.
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
        if (disposeAfterAsync) {
            dispose();
        }
    }

    private synchronized void dispose() {
        // Once disposed, isCompleteSetup stays false for this helper.
        disposed = true;
        setupDone = false;
        // Unbinds only when startSetup made a connection; nulling serviceConnection below keeps a
        // second dispose from unbinding again.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
    }
}
