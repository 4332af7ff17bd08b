/*
 * A read-only view that Product's constructor copies from, reading each getter once.
 */
package com.callalin.platform.store.billing.vendor.interfaces;

/**
 * A product's details as a vendor reports them.
 */
public interface ProductInterface {
    String getProductId();

    String getTitle();

    String getDescription();

    /** The price formatted for display. */
    String getPrice();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
