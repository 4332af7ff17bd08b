/*
 * Parses a purchase JSON string once, in the constructor, into its order id, product id, developer
 * payload and token. It keeps the raw string for getOriginalJson and toString.
 */
package com.callalin.platform.store.vendor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play's billing service records it (its purchase JSON).
 */
public class Purchase {

    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    /**
     * Throws JSONException when the text is not a JSON object or lacks productId or purchaseToken.
     * A missing orderId or developerPayload becomes an empty string through optString.
     */
    public Purchase(String purchaseJson) throws JSONException {
        originalJson = purchaseJson;
        JSONObject o = new JSONObject(purchaseJson);
        orderId = o.optString("orderId");
        sku = o.getString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.getString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
