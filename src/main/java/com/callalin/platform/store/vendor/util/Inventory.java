/*
 * Holds a query's results in two maps keyed by product id, which code in the same package fills
 * directly. The list getters return new copies, so changing a returned list leaves the maps as
 * they were.
 */
package com.callalin.platform.store.vendor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a Google Play inventory query found: product details by id and the owned purchases.
 */
public class Inventory {

    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<>(skuMap.values());
    }

    /**
     * Null when the query returned no details for that id.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }
}
