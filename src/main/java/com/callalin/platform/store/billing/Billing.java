/*
 * Static entry points for the store's billing flows: looking up product details, starting a
 * payment, restoring purchases, finishing a verified transaction, simulating a promo purchase, and
 * forwarding Activity results. Each reaches the vendor through the VendorHolder singleton. Payment
 * and finish calls build a Transaction in a starting state and hand it to an Order, which runs its
 * state chain and reports back once. Payment, restore and finish calls tie the shared
 * LoadingProgressBar to the life of the request, and their completion callbacks dismiss it.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing {
    private final static String TAG = Billing.class.getName();

    public interface RequestProductsCallback {
        void onRequestProductsCompleted(List<Product> products, Error error);
    }

    /**
     * Merges the vendor's details with the requested IDs. Each returned detail becomes a Product,
     * and each requested ID the vendor did not return becomes an ID-only Product placed after
     * them. For example, requesting [a, b, c] and getting details for a and c gives [Product(a),
     * Product(c), Product(b)] with a null error.
     */
    public static void requestProducts(final List<String> productIds, final RequestProductsCallback callback) {
        VendorInterface vendorService = VendorHolder.getInstance().getVendorInterface();
        vendorService.requestProductDetails(productIds, new VendorInterface.IABProductDetailsCallback() {
            @Override
            public void onResult(List<ProductInterface> productDetails, Constants.ErrorCode errorCode) {
                List<Product> resultProducts = new ArrayList<>();
                Error error = null;
                // On a vendor error the callback gets an empty list, not null, along with the
                // error.
                if(errorCode != null) {
                    error = Error.createError(errorCode);
                } else {
                    // Works on a copy so the caller's list is untouched. Each returned detail
                    // removes one matching ID, and a detail whose ID was never requested is still
                    // added to the result.
                    LinkedList<String> unhandledIds = new LinkedList<>();
                    unhandledIds.addAll(productIds);

                    for(ProductInterface productInterface : productDetails) {
                        Product product = new Product(productInterface);
                        resultProducts.add(product);
                        unhandledIds.remove(productInterface.getProductId());
                    }

                    // Requested IDs the vendor did not return are reported as ID-only products
                    // rather than dropped.
                    for( String unhandledId : unhandledIds) {
                        Product product = new Product(unhandledId);
                        resultProducts.add(product);
                    }
                }

                if(callback != null) {
                    callback.onRequestProductsCompleted(resultProducts, error);

                }

            }
        });
    }

    public interface RequestPaymentCallback {
        void onRequestPaymentCompleted(Transaction transaction);
    }

    /**
     * Builds the transaction without stamp parameters and dismisses the loading bar on every
     * completion, success or not.
     */
    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, JSONObject servicePayload, Activity activity, RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);

        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(productId)
                .setUserId(userId)
                .setMeta(meta)
                .setServicePayload(servicePayload);
        // not yet include "stamp parameters"

        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {

                LoadingProgressBar.dismiss();

                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, Activity activity, RequestPaymentCallback callback) {
        // Same as the six-argument overload with a null service payload.
        requestPayment(productId, userId, meta, null, activity, callback);
    }

    /**
     * Starts a payment from a PaymentInfo. The transaction begins in Initialized, so Order.process
     * starts with the vendor check state. The callback receives the transaction in whatever state
     * the order ends in.
     */
    public static void requestPayment(final PaymentInfo paymentInfo, final Activity activity, final RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);

        String characterId = paymentInfo.getCharacterId();
        String gameItemId = paymentInfo.getItemId();

        // Stamp parameters carry item_id and character_id only when those values are non-empty.
        // The vendor check state later adds price and currency to the transaction's stamp
        // parameters.
        JSONObject stampParameter = new JSONObject();
        try {
            if (Utility.isNotEmpty(gameItemId)) {
                stampParameter.put("item_id", gameItemId);
            }
            if (Utility.isNotEmpty(characterId)) {
                stampParameter.put("character_id", characterId);
            }
        } catch (JSONException e) {
            // do nothing...
        }

        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setStampParameters(stampParameter);

        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                // The loading bar is dismissed on any error, or on success when the payment is not
                // serverless. After a successful serverless payment it stays shown until finish()
                // dismisses it.
                if(transaction.getError() != null) {
                    LoadingProgressBar.dismiss();
                }

                if (transaction.getError() == null && !paymentInfo.isServerless()) {
                    LoadingProgressBar.dismiss();
                }

                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    /**
     *
     * @param activity
     * @param restoreInfo 네트워크 처리간 필요한 데이터입니다.
     * @param showProgressIndicator 로딩바 화면을 표시할지 여부입니다.
     * @param callback
     */
    public static void restore(Activity activity, @NonNull RestoreInfo restoreInfo, boolean showProgressIndicator, final RestoreCallback callback) {
        // The loading bar is shown only on request, but it is dismissed on completion either way.
        if(showProgressIndicator) {
            LoadingProgressBar.show(activity);
        }

        Restore.restore(restoreInfo, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactions) {
                LoadingProgressBar.dismiss();

                if(callback != null) {
                    callback.onRestored(transactions);
                }
            }
        });
    }

    /**
     * Forwards the host Activity's result to the current vendor, and does nothing if no vendor is
     * registered.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();

        if(vendorInterface != null) {
            vendorInterface.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public interface FinishCallback {
        void onFinished(@NonNull Transaction transaction);
    }

    /**
     * Completes a transaction from its stamp token alone. Starting in Verified makes Order.process
     * go straight to the finish state, and the callback gets the resulting transaction.
     */
    public static void finish(String stampToken, final FinishCallback callback) {
        Transaction transaction = new Transaction(Transaction.State.Verified)
                .setStampToken(stampToken);

        // A null or empty token fails at once without creating an Order. The loading bar is
        // dismissed even when no callback is given, but the error is set only when a callback
        // exists to receive it.
        if(Utility.isNullOrEmpty(stampToken)) {
            LoadingProgressBar.dismiss();

            if(callback != null) {
                transaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
                callback.onFinished(transaction);
            }

            return;
        }

        Order order = new Order(transaction);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();

                if(callback != null) {
                    callback.onFinished(transaction);
                }
            }
        });
    }

    /**
     * Runs a vendor purchase directly, without an Order, the issue request or the loading bar. If
     * no vendor is registered, the method returns without calling back.
     */
    public static void simulatePromoPayment(final Activity activity, final String productId, final RequestPaymentCallback callback) {

        VendorInterface vendorService = VendorHolder.getInstance().getVendorInterface();
        if(vendorService != null) {

            final Transaction transaction = new Transaction(Transaction.State.Initialized);
            transaction.setProductId(productId);

            // Only the "gps" store type goes on to the purchase. Any other type reports Failed
            // with BillingVendorServiceUnavailableError when a callback exists, and returns in
            // either case.
            if(!"gps".equals(vendorService.getStoreType())) {

                if(callback != null) {
                    transaction.setError(Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
                    transaction.setState(Transaction.State.Failed);

                    callback.onRequestPaymentCompleted(transaction);

                    ToyLog.d(TAG, "Promo purchase service unavailable in store");

                }
                return;

            }
            // On success the vendor's purchase fields are copied into the transaction, but its
            // state stays Initialized.
            vendorService.purchaseProduct(activity, productId, "", null, new VendorInterface.IABPurchaseCallback() {
                @Override
                public void onSuccess(PurchaseInterface purchaseData) {
                    ToyLog.d("Promo Vendor purchase succeed.");

                    transaction.setProductId(purchaseData.getProductId());
                    transaction.setPayload(purchaseData.getDeveloperPayload());
                    transaction.setPurchaseData(purchaseData.getPurchaseData());
                    transaction.setPurchaseId(purchaseData.getPurchaseId());

                    if (callback != null) {
                        callback.onRequestPaymentCompleted(transaction);
                    }

                }

                @Override
                public void onFailed(Constants.ErrorCode errorCode) {
                    ToyLog.d("Promo Vendor purchase failure.");

                    transaction.setError(Error.createError(errorCode));

                    // A user cancel maps to Canceled, and every other vendor error maps to Failed.
                    // The error is recorded in both cases.
                    if (errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel) {
                        transaction.setState(Transaction.State.Canceled);
                    } else {
                        transaction.setState(Transaction.State.Failed);
                    }

                    if (callback != null) {
                        callback.onRequestPaymentCompleted(transaction);
                    }
                }
            });

        }

    }
}
