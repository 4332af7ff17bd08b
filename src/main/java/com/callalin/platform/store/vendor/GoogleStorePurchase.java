/*
 * Maps Google Play's purchase fields onto PurchaseInterface: the sku as product id, the order id
 * as purchase id, the original JSON as purchase data, and the wrapped object itself as the origin
 * purchase.
 */
package com.callalin.platform.store.vendor;

import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.util.Purchase;

/**
 * A Google Play purchase seen through the store's PurchaseInterface.
 */
public class GoogleStorePurchase implements PurchaseInterface {

    private final Purchase purchase;

    public GoogleStorePurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public String getProductId() {
        return purchase.getSku();
    }

    @Override
    public String getDeveloperPayload() {
        return purchase.getDeveloperPayload();
    }

    /** Google Play's purchase JSON, as the store server verifies it. */
    @Override
    public String getPurchaseData() {
        return purchase.getOriginalJson();
    }

    @Override
    public String getPurchaseId() {
        return purchase.getOrderId();
    }

    @Override
    public Object getOriginPurchaseObject() {
        // Callers can cast this back to Purchase to reach fields the interface does not expose,
        // such as the token consumeAsync uses.
        return purchase;
    }

    @Override
    public String toString() {
        // Delegates, so the text is whatever Purchase.toString gives.
        return purchase.toString();
    }
}
