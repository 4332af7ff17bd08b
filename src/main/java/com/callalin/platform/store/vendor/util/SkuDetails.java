/*
 * Parses one product-details JSON object into fields in the constructor and keeps the raw text for
 * toString.
 */
package com.callalin.platform.store.vendor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Google Play's billing service sends them (one JSON object).
 */
public class SkuDetails {

    private final String json;
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        JSONObject o = new JSONObject(json);
        // productId is the only required key; without it the constructor throws JSONException.
        sku = o.getString("productId");
        // title, description, price and the currency code fall back to empty strings when their
        // keys are absent.
        title = o.optString("title");
        description = o.optString("description");
        price = o.optString("price");
        // Price in millionths of the currency unit, e.g. 1990000 for 1.99; 0 when the key is
        // absent.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
