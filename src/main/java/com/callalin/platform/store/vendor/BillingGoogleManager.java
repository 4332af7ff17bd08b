/*
 * Adapts an in-app billing helper to the store's VendorInterface. It covers setup, product lookup,
 * purchase, consume, inventory listing, activity-result forwarding and reading a stamp id from a
 * developer payload. The lookup, purchase, consume, inventory and dispose operations first call
 * isReadyVendor, which looks only at the shared iabHelper field, so they do vendor work only after
 * initializeIAB has finished setup on the current helper. Vendor work is asynchronous: results
 * reach the caller's callback from helper listeners, and failing response codes go through one
 * shared converter to store error codes. consumeProduct chains queryInventory and then
 * vendorConsume, so it issues two helper operations one after the other.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.util.IabHelper;
import com.callalin.platform.store.vendor.util.IabResult;
import com.callalin.platform.store.vendor.util.Inventory;
import com.callalin.platform.store.vendor.util.Purchase;
import com.callalin.platform.store.vendor.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps one helper in iabHelper at a time. Each initIabHelper call replaces it, and readiness is
 * judged only from the helper currently held.
 */
public class BillingGoogleManager implements VendorInterface {
    /**
     * Returned unchanged by getStoreType.
     */
    private static final String MARKET_TYPE = "gps";
    private static final String TAG = BillingGoogleManager.class.getName();
    /**
     * Passed to launchPurchaseFlow as the request code. handleActivityResult forwards only results
     * carrying this code and reports true for any other code without touching the helper.
     */
    public static final int REQUEST_CODE_BILLING = 10248;

    /**
     * Assigned before setup starts, so it can be non-null while setup is still pending. That is
     * why isReadyVendor also asks isCompleteSetup.
     */
    private IabHelper iabHelper;
    /**
     * Callback, or chain of callbacks, waiting for the current setup result. It is null when
     * nothing is waiting, and it is cleared once a setup result or a setup exception has been
     * delivered.
     */
    private IABInitCallback iabInitCallback = null;

    // Maps vendor billing response codes to store error codes
    private Constants.ErrorCode.ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode =
            new Constants.ErrorCode.ConvertVendorCodeToErrorCode() {
                @Override
                public Constants.ErrorCode convertCode(int code) {
                    // BillingVendorError is the starting value, so response 0 and any code not
                    // listed below keep it; for example, both 6 and 9 yield BillingVendorError.
                    Constants.ErrorCode error = Constants.ErrorCode.BillingVendorError;

                    switch (code) {
                        case 1:
                            error = Constants.ErrorCode.BillingVendorPurchaseUserCancel;
                            break;

                        case 2:
                            error = Constants.ErrorCode.BillingVendorServiceUnavailableError;
                            break;

                        case 3:
                            error = Constants.ErrorCode.BillingVendorUnavailableError;
                            break;

                        case 4:
                            error = Constants.ErrorCode.BillingVendorItemUnavailableError;
                            break;

                        case 5:
                            error = Constants.ErrorCode.BillingVendorDeveloperError;
                            break;

                        case 6:
                            error = Constants.ErrorCode.BillingVendorError;
                            break;

                        case 7:
                            error = Constants.ErrorCode.BillingItemNotVendorConsumedError;
                            break;

                        case 8:
                            error = Constants.ErrorCode.BillingVendorItemNotOwned;
                            break;

                        // Codes outside 1 to 8, negative ones included, fall through here and keep
                        // the default.
                        default:
                            break;
                    }

                    return error;
                }
            };

    @Override
    public void initializeIAB(final Context context, final String clientId,
                              IABInitCallback callback) {
        ToyLog.d(
                "Process initializeIAB, context:" + context + "  clientId:" + clientId + "  " +
                        "callback" +
                        ":" + callback);
        // When the current helper has already completed setup, success is reported at once and no
        // new helper is built, so repeated calls after a successful setup cost nothing.
        if (isReadyVendor() == true) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            // An empty clientId fails before any helper is made. clientId is only checked here and
            // is never handed to the helper.
            if (Utility.isNullOrEmpty(clientId)) {
                if (callback != null) {
                    Constants.ErrorCode errorCode = Constants.ErrorCode.StoreInitializeFailError;
                    callback.onFailedToRequest(
                            errorCode.getValue(),
                            errorCode.getMessage()
                    );

                    ToyLog.d("Parameter is invalid. clientId:" + clientId);
                }
            } else {
                // A null callback still starts a fresh setup; initIabHelper then keeps any
                // callback already waiting.
                initIabHelper(context, callback);
            }
        }
    }

    @Override
    public void checkPurchasableProduct(final String productId,
                                        final IABPurchasableProductCallback callback) {
        // Without a callback the result would have nowhere to go, so the lookup is skipped
        // entirely.
        if (callback == null) {
            ToyLog.d("param callback is null!!");
            return;
        }

        // Readiness is checked before the id, so an uninitialized vendor reports
        // BillingIabNotInitializedError even for an empty productId.
        if (isNotReadyVendor() == true) {
            callback.onResult(
                    null,
                    Constants.ErrorCode.BillingIabNotInitializedError
            );
            return;
        }

        if (Utility.isNullOrEmpty(productId)) {
            ToyLog.d("In checkPurchasableProduct, productId parameter is invalid. productId:" +
                    productId);

            callback.onResult(
                    null,
                    Constants.ErrorCode.BillingParameterInvalidError
            );

            return;
        }

        try {
            // Wraps the single id as the list of items to look up, so the query asks about this
            // product only.
            List<String> additionalSkuList = Arrays.asList(productId);
            iabHelper.queryInventoryAsync(
                    true,
                    additionalSkuList,
                    null,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result,
                                                             Inventory inv) {
                            // The result code is not read here. A missing inventory or details map
                            // is reported as an account problem, while a map that lacks this id
                            // means the item is unavailable.
                            if (inv == null || inv.getAllSkuDetails() == null) {
                                // google account is invalid
                                callback.onResult(
                                        null,
                                        Constants.ErrorCode.BillingVendorAccountInvalidError
                                );
                            } else {
                                SkuDetails skuDetails = inv.getSkuDetails(productId);
                                ToyLog.d("purchasable skuDetails:" + skuDetails);

                                if (skuDetails != null) {
                                    // Details are wrapped, and the error slot is null only on this
                                    // path.
                                    GoogleStoreProductDetails googleProductDetails =
                                            new GoogleStoreProductDetails(skuDetails);
                                    callback.onResult(
                                            googleProductDetails,
                                            null
                                    );
                                } else {
                                    callback.onResult(
                                            null,
                                            Constants.ErrorCode.BillingVendorItemUnavailableError
                                    );
                                }
                            }
                        }
                    }
            );
        } catch (IabHelper.IabAsyncInProgressException ex) {
            // Thrown when the helper is already busy with another async operation. The call is not
            // retried; the caller gets BillingIabInProgressError.
            ToyLog.e("In checkPurchasableProduct, Another async operation in progress. "
                    + ex.toString());
            if (callback != null) {
                callback.onResult(
                        null,
                        Constants.ErrorCode.BillingIabInProgressError
                );
            }
        } catch (Exception ex) {
            // Any other exception from starting the query is reported as UnknownError.
            ToyLog.e("In checkPurchasableProduct, exception:" + ex.toString());
            if (callback != null) {
                callback.onResult(
                        null,
                        Constants.ErrorCode.UnknownError
                );
            }
        }
    }

    @Override
    public void purchaseProduct(final Activity activity,
                                final String productId,
                                final String developerPayload,
                                String encryptedUserId,
                                final IABPurchaseCallback callback) {
        ToyLog.d(
                "[purchaseProduct] productId:" +
                        productId +
                        "  payload:" +
                        developerPayload +
                        " activity:" + activity
                        + "   callback:" + callback);

        // Readiness is checked before parameters, so an uninitialized vendor wins over a bad
        // productId or a null activity.
        if (isNotReadyVendor() == true) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }

            return;
        }

        // The purchase flow is launched from the given activity, so a null activity is rejected
        // together with an empty product id.
        if (Utility.isNullOrEmpty(productId) || activity == null) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }

            return;
        }

        // encryptedUserId is forwarded under the key accountId in a Bundle given to
        // launchPurchaseFlow; a null value is stored as it is.
        Bundle extraData = new Bundle();
        extraData.putString("accountId", encryptedUserId);

        try {
            iabHelper.launchPurchaseFlow(
                    activity,
                    productId,
                    REQUEST_CODE_BILLING,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            ToyLog.d("onIabPurchaseFinished  result:" + result.toString() +
                                    "  payment:" + purchase);

                            // A failing response is translated by the shared converter; for
                            // example, response 1 becomes BillingVendorPurchaseUserCancel and
                            // response 7 becomes BillingItemNotVendorConsumedError.
                            if (result.isFailure()) {
                                int vendorErrorCode = result.getResponse();
                                Constants.ErrorCode error =
                                        convertVendorCodeToErrorCode.convertCode(
                                                vendorErrorCode
                                        );

                                if (callback != null) {
                                    callback.onFailed(error);
                                }
                            } else {
                                ToyLog.d("Vendor Purchase successful");

                                // Wrapping the vendor purchase can throw. In that case the
                                // purchase the vendor reported as successful reaches the caller as
                                // InternalParseError instead of onSuccess.
                                try {
                                    GoogleStorePurchase googleStorePurchase =
                                            new GoogleStorePurchase(purchase);
                                    if (callback != null) {
                                        callback.onSuccess(googleStorePurchase);
                                    }
                                } catch (Exception e) {
                                    if (callback != null) {
                                        callback.onFailed(
                                                Constants.ErrorCode.InternalParseError
                                        );
                                    }
                                }
                            }
                        }
                    },
                    developerPayload,
                    extraData
            );
        } catch (IabHelper.IabAsyncInProgressException ex) {
            // Busy helper: no flow was launched, so the caller gets BillingIabInProgressError
            // straight away.
            ToyLog.e("In purchaseProduct, Another async operation in progress." + ex.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception ex) {
            // Any other exception while launching the flow is reported as UnknownError.
            ToyLog.e("In purchaseProduct exception:" + ex.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        }
    }

    private void initIabHelper(final Context context, final IABInitCallback callback) {
        // The callback is stored in a field so the setup listener can clear it after one call.
        // That keeps a second setup result from calling the caller again. A caller whose setup
        // is still pending stays in the field and gets the result of the helper made here.
        final IABInitCallback replaced = iabInitCallback;
        // Chains callers in call order. With A pending and B arriving, the field becomes a wrapper
        // that calls A then B; a third caller C wraps that wrapper, so results go to A, B, C. A
        // null callback leaves the pending one unchanged, and a null pending one is simply
        // replaced.
        iabInitCallback = (replaced == null) ? callback : (callback == null) ? replaced : new IABInitCallback() {
            @Override
            public void onSuccess() {
                replaced.onSuccess();
                callback.onSuccess();
            }

            @Override
            public void onFailedToRequest(int errorCode, String errorMessage) {
                replaced.onFailedToRequest(errorCode, errorMessage);
                callback.onFailedToRequest(errorCode, errorMessage);
            }
        };

        try {
            // The new helper is stored before startSetup so the setup listener can compare it with
            // the field. Readiness checks made during setup see this helper, not the previous one.
            final IabHelper helper = new IabHelper(context, null);
            iabHelper = helper;

            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // A replaced helper's result is dropped; its caller waits for the helper in use.
                    if (helper != iabHelper) {
                        return;
                    }
                    ToyLog.d(
                            "In initIabHelper, iabInitCallback : " + iabInitCallback);

                    // Null when no caller supplied a callback, or when the chain was already
                    // answered and cleared.
                    if (iabInitCallback != null) {
                        if (result.isFailure()) {
                            // Setup failures use the same converter as purchases; for example,
                            // response 3 is reported as BillingVendorUnavailableError with its
                            // value and message.
                            int vendorErrorCode = result.getResponse();
                            Constants.ErrorCode error =
                                    convertVendorCodeToErrorCode.convertCode(vendorErrorCode);

                            iabInitCallback.onFailedToRequest(
                                    error.getValue(),
                                    error.getMessage()
                            );
                        } else {
                            // IAB is fully set up
                            iabInitCallback.onSuccess();
                        }

                        // Clearing ensures each waiting caller hears one result from this helper,
                        // and lets the next initIabHelper call start a fresh chain.
                        iabInitCallback = null;
                    }
                }
            });
        } catch (Exception ex) {
            // If building the helper or starting setup throws, every waiting caller gets
            // BillingVendorError at once. iabHelper keeps whatever was assigned before the throw.
            ToyLog.e("In initIabHelper exception:" + ex.toString());
            if (iabInitCallback != null) {
                Constants.ErrorCode errorCode = Constants.ErrorCode.BillingVendorError;
                iabInitCallback.onFailedToRequest(
                        errorCode.getValue(),
                        errorCode.getMessage()
                );
                iabInitCallback = null;
            }
        }
    }

    @Override
    public void consumeProduct(final String productId, String purchaseId,
                               final IABConsumeCallback callback) {
        ToyLog.d(
                "[consumeProduct] productId:" +
                        productId +
                        "  callback:" + callback);

        // Same order as the other operations: readiness first, then the product id.
        if (isNotReadyVendor() == true) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }

            return;
        }

        if (Utility.isNullOrEmpty(productId)) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }

            return;
        }

        // Consuming needs the vendor's own Purchase object, so owned purchases are fetched first
        // and the consume starts from inside the query callback.
        queryInventory(new IABQueryInventoryCallback() {
            @Override
            public void onResult(List<PurchaseInterface> list) {
                ToyLog.d("In consumeProduct, queryInven result:" + list.toString());

                Purchase purchase = null;

                // queryInventory reports a failed, busy or unready query as an empty list, so
                // those cases also arrive here as BillingVendorItemNotOwned.
                if (list == null || list.isEmpty()) {
                    if (callback != null) {
                        callback.onFailed(Constants.ErrorCode.BillingVendorItemNotOwned);
                    }

                    return;
                }

                // Takes the first owned purchase whose product id matches exactly, and casts its
                // origin object back to the vendor Purchase type.
                for (PurchaseInterface temPurchase : list) {
                    ToyLog.d(
                            "In consumeProduct, productId:" +
                                    productId + ", restoreProductId:"
                                    + temPurchase.getProductId());
                    if (productId.equals(temPurchase.getProductId())) {
                        purchase = (Purchase) temPurchase.getOriginPurchaseObject();
                        break;
                    }
                }

                // No matching owned purchase is treated as already consumed and reported as
                // BillingVendorItemNotOwned.
                if (purchase == null) {
                    ToyLog.d("In consumeProduct, purchase object not exist. Already consumed");
                    if (callback != null) {
                        callback.onFailed(Constants.ErrorCode.BillingVendorItemNotOwned);
                    }

                    return;
                }

                // Second async helper operation. It starts only after the inventory query has
                // finished, so it should not overlap with that query.
                vendorConsume(purchase, callback);
            }
        });
    }

    /**
     * Consumes one owned purchase and reports success, a converted vendor error, or
     * BillingIabInProgressError or UnknownError when the consume cannot start.
     */
    private void vendorConsume(final Purchase purchase, final IABConsumeCallback callback) {
        try {
            iabHelper.consumeAsync(
                    purchase,
                    new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            // A failing consume result is converted; for example, response 8
                            // becomes BillingVendorItemNotOwned.
                            if (result.isFailure()) {
                                int vendorErrorCode = result.getResponse();
                                Constants.ErrorCode error =
                                        convertVendorCodeToErrorCode.convertCode(
                                                vendorErrorCode
                                        );
                                ToyLog.d("consume failed. result:" + result.toString());

                                if (callback != null) {
                                    callback.onFailed(error);
                                }
                            } else {
                                ToyLog.d("consume finished");
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
            );
        } catch (IabHelper.IabAsyncInProgressException ex) {
            // Busy helper: nothing was consumed, and the caller gets BillingIabInProgressError.
            ToyLog.e(
                    "Error consuming purchase:" +
                            purchase +
                            " Another async operation in progress.");

            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception ex) {
            ToyLog.e(
                    "Error consuming purchase:" +
                            purchase +
                            "  exception:" + ex.toString());

            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        } catch (Error ex) {
            ToyLog.e(
                    "Error consuming purchase:" +
                            purchase +
                            "  error:" + ex.toString());

            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        }
    }

    @Override
    public void requestProductDetails(final List<String> productIds,
                                      final IABProductDetailsCallback callback) {
        ToyLog.d(
                "[requestProductDetail] productIds" +
                        productIds + "  callback:" + callback);

        // Failure results always carry a new empty list rather than null, so callers can iterate
        // the list without a null check.
        if (isNotReadyVendor() == true) {
            if (callback != null) {
                callback.onResult(
                        new ArrayList<>(),
                        Constants.ErrorCode.BillingIabNotInitializedError
                );
            }

            return;
        }

        // A null or empty id list is rejected before any query is made.
        if (productIds == null || productIds.size() < 1) {
            if (callback != null) {
                callback.onResult(
                        new ArrayList<>(),
                        Constants.ErrorCode.BillingParameterInvalidError
                );
            }

            return;
        }

        try {
            // Every requested id is passed in a single query, so one listener call answers them
            // all.
            iabHelper.queryInventoryAsync(
                    true,
                    productIds,
                    null,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result,
                                                             Inventory inv) {
                            // As in checkPurchasableProduct, the result code is not read; only a
                            // missing inventory or details map counts as an account problem.
                            if (inv == null || inv.getAllSkuDetails() == null) {
                                ToyLog.d(
                                        "In requestProductDetail, google account is invalid. " +
                                                "relogin google account");

                                if (callback != null) {
                                    callback.onResult(
                                            new ArrayList<>(),
                                            Constants.ErrorCode.BillingVendorAccountInvalidError
                                    );
                                }
                            } else {
                                if (callback != null) {
                                    List googleProductDetailsList = new
                                            ArrayList<>();

                                    SkuDetails skuDetails = null;
                                    // Output follows the order of productIds. Ids without details
                                    // are left out, and a repeated id gives repeated entries; for
                                    // example, with ids a, b, a and only a known, the list holds
                                    // two entries for a.
                                    for (int i = 0; i < productIds.size(); i++) {
                                        skuDetails = inv.getSkuDetails(productIds.get(i));

                                        if (skuDetails != null) {
                                            GoogleStoreProductDetails googleProductDetails =
                                                    new GoogleStoreProductDetails(skuDetails);
                                            googleProductDetailsList.add(googleProductDetails);
                                        }
                                    }

                                    ToyLog.d(
                                            "queryInventory result list count:" +
                                                    googleProductDetailsList.size());
                                    // Reported with a null error even when no requested id had
                                    // details, so an empty list here means nothing matched rather
                                    // than a failure.
                                    callback.onResult(googleProductDetailsList, null);
                                }
                            }
                        }
                    }
            );
        } catch (IabHelper.IabAsyncInProgressException ex) {
            ToyLog.e("In requestProductDetail, another IAB operation in progress" + ex.toString());
            if (callback != null) {
                callback.onResult(
                        new ArrayList<>(),
                        Constants.ErrorCode.BillingIabInProgressError
                );
            }
        } catch (Exception ex) {
            ToyLog.e("In requestProductDetail, exception:" + ex.toString());
            if (callback != null) {
                callback.onResult(
                        new ArrayList<>(),
                        Constants.ErrorCode.UnknownError
                );
            }
        } catch (Error ex) {
            // Errors thrown while starting the query are reported as UnknownError, like
            // exceptions.
            ToyLog.e("In requestProductDetail, error:" + ex.toString());
            if (callback != null) {
                callback.onResult(
                        new ArrayList<>(),
                        Constants.ErrorCode.UnknownError
                );
            }
        }
    }

    @Override
    public void queryInventory(final IABQueryInventoryCallback callback) {
        ToyLog.d("[queryInventory]  callback:" + callback);

        // Not being ready gives an empty list with no error, so callers see the same result as
        // having no purchases.
        if (isNotReadyVendor() == true) {
            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }

            return;
        }

        try {
            iabHelper.queryInventoryAsync(
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result,
                                                             Inventory inventory) {
                            // A failed query also gives an empty list; the result code is only
                            // logged.
                            if (result.isFailure()) {
                                ToyLog.d("Failed to query inventory: " + result.toString());
                                if (callback != null) {
                                    callback.onResult(new ArrayList<PurchaseInterface>());
                                }
                            } else {
                                ToyLog.d("Query inventory was successful.");

                                List<Purchase> vendorPurchaseList = inventory.getAllPurchases();
                                List<PurchaseInterface> purchaseList = new ArrayList<>();
                                GoogleStorePurchase googleStorePurchase;
                                // Each purchase that cannot be wrapped is logged and skipped, so
                                // the returned list can be shorter than the vendor's list of
                                // purchases.
                                for (Purchase payment : vendorPurchaseList) {
                                    ToyLog.d("queryInventory payment:" + payment.toString());
                                    try {
                                        googleStorePurchase = new GoogleStorePurchase(payment);
                                        purchaseList.add(googleStorePurchase);
                                    } catch (Exception e) {
                                        ToyLog.d(
                                                "[In QueryInventory], JsonException e:" + e
                                                        .toString());
                                    }
                                }

                                if (callback != null) {
                                    callback.onResult(purchaseList);
                                }
                            }
                        }
                    }
            );
        } catch (IabHelper.IabAsyncInProgressException ex) {
            // Busy helper, other exceptions and errors all end in an empty list, matching the
            // failure result above.
            ToyLog.e(
                    "In Iabhelper.startSetup, failed to query inventory. Another async " +
                            "operation in progress." + " e:" + ex.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        } catch (Exception ex) {
            ToyLog.e(
                    "In Iabhelper.startSetup, failed to query inventory. " +
                            " exception:" + ex.toString());

            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        } catch (Error ex) {
            ToyLog.e(
                    "In Iabhelper.startSetup, failed to query inventory. " +
                            " error:" + ex.toString());

            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        }
    }

    @Override
    public boolean isNotReadyVendor() {
        return !isReadyVendor();
    }

    @Override
    public boolean isReadyVendor() {
        boolean isInitialized = false;

        // Needs both a helper and a completed setup; a helper whose setup is still pending counts
        // as not ready.
        if (iabHelper != null && iabHelper.isCompleteSetup()) {
            isInitialized = true;
        }

        return isInitialized;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts true, so results with other request codes, and billing results that arrive while
        // not ready, are reported as true.
        boolean result = true;

        if (requestCode == REQUEST_CODE_BILLING) {
            ToyLog.d("[handleActivityResult]  requestCode:" + requestCode + "  resultCode:" +
                    resultCode + "  intent:" + data);
            if (isReadyVendor()) {
                // Only here does the helper decide the return value, for the billing request code
                // on a ready vendor.
                result = iabHelper.handleActivityResult(requestCode, resultCode, data);
            } else {
                ToyLog.e("In handleActivityResult, IAB not initialized");
            }
        }

        return result;
    }

    @Override
    public String getStoreType() {
        return MARKET_TYPE;
    }

    @Override
    public void dispose() {
        ToyLog.d("[dispose]");

        // Only a helper that finished setup is disposed. The field is not cleared, so later
        // readiness depends on what that helper then reports from isCompleteSetup.
        if (isNotReadyVendor() == true) {
            return;
        } else {
            iabHelper.disposeWhenFinished();
        }
    }

    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload) {
        // The payload is base64-decoded into a string, that string is parsed as JSON, and the
        // stamp_id member is read. A null payload returns null without logging.
        String stampId = null;

        try {
            if (developerPayload != null) {
                String encodedPayload = Utility.base64DecodeStr(developerPayload);
                JSONObject json = new JSONObject(encodedPayload);
                stampId = json.getString("stamp_id");
            }
        } catch (Exception ex) {
            // Any failure, such as a payload that is not JSON or lacks stamp_id, is logged and
            // leaves stampId null.
            ToyLog.e("In getStampIdFromDeveloperPayload, exception:" + ex.toString());
        }

        return stampId;
    }
}
