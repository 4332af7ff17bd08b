/*
 * The contract between the billing core and a vendor library loaded by VendorHolder. Setup runs
 * through initializeIAB, then product checks, purchases, consumes and inventory queries follow.
 * Each of these answers through its own callback type rather than a return value.
 */
package com.callalin.platform.store.billing.vendor.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants;

import java.util.List;

/**
 * A store vendor's in-app billing (Google Play for "gps"). Every answer comes through a callback;
 * a null ErrorCode means success.
 */
public interface VendorInterface {

    interface IABInitCallback {
        void onSuccess();

        /**
         * A setup failure carries the vendor's own int code and message, not a
         * Constants.ErrorCode.
         */
        void onFailedToRequest(int errorCode, String errorMessage);
    }

    interface IABProductDetailsCallback {
        void onResult(List<ProductInterface> productDetails, Constants.ErrorCode errorCode);
    }

    interface IABPurchasableProductCallback {
        void onResult(ProductInterface productDetails, Constants.ErrorCode errorCode);
    }

    interface IABPurchaseCallback {
        void onSuccess(PurchaseInterface purchase);

        void onFailed(Constants.ErrorCode errorCode);
    }

    interface IABConsumeCallback {
        void onSuccess();

        void onFailed(Constants.ErrorCode errorCode);
    }

    interface IABQueryInventoryCallback {
        /** The owned purchases not yet consumed; empty on any failure. */
        void onResult(List<PurchaseInterface> purchases);
    }

    void initializeIAB(Context context, String clientId, IABInitCallback callback);

    void checkPurchasableProduct(String productId, IABPurchasableProductCallback callback);

    /**
     * developerPayload travels with the purchase and comes back in
     * PurchaseInterface.getDeveloperPayload, where getStampIdFromDeveloperPayload can read the
     * stamp id from it.
     */
    void purchaseProduct(Activity activity, String productId, String developerPayload, String encryptedUserId,
                         IABPurchaseCallback callback);

    /**
     * Takes both the product id and the vendor's purchase id, as given by PurchaseInterface.
     */
    void consumeProduct(String productId, String purchaseId, IABConsumeCallback callback);

    void requestProductDetails(List<String> productIds, IABProductDetailsCallback callback);

    void queryInventory(IABQueryInventoryCallback callback);

    boolean isReadyVendor();

    boolean isNotReadyVendor();

    /**
     * The host's onActivityResult is passed through here; the answer tells whether the vendor took
     * the result as its own.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    String getStoreType();

    void dispose();

    String getStampIdFromDeveloperPayload(String developerPayload);
}
