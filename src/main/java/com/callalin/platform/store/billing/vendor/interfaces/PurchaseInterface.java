/*
 * A read-only view over one vendor purchase. Each getter maps to a field of the vendor's own
 * purchase, as GoogleStorePurchase does for Google Play.
 */
package com.callalin.platform.store.billing.vendor.interfaces;

/**
 * A purchase as a vendor reports it.
 */
public interface PurchaseInterface {
    String getProductId();

    /** The payload given to the vendor when the purchase started (the issued stamp's payload). */
    String getDeveloperPayload();

    /** The vendor's purchase record, sent as it is to the store server for verification. */
    String getPurchaseData();

    String getPurchaseId();

    /** The vendor's own purchase object behind this one. */
    Object getOriginPurchaseObject();
}
