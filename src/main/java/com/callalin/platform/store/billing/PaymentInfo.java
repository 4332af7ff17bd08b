/*
 * A plain holder the game fills before a payment. Only productId is fixed at construction; every
 * other field stays null, or false for the flag, until its setter runs, so readers must expect
 * nulls.
 */
package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * What a payment needs: the product, the paying user, the game's meta and service payload, and
 * the game item and character the stamp is for. The setters return this so they can be chained.
 */
public class PaymentInfo {

    /**
     * Final: the product cannot change after construction, unlike the chained fields.
     */
    private final String productId;
    private String userId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String itemId;
    private String characterId;
    /**
     * False unless setIsServerless is called.
     */
    private boolean isServerless;

    public PaymentInfo(String productId) {
        this.productId = productId;
    }

    public PaymentInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * The JSONObject is kept by reference, so later changes the caller makes to it show through
     * getMeta; setServicePayload behaves the same way.
     */
    public PaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public PaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    /**
     * Item and character ids are stored as given; nothing here checks them for null or empty.
     */
    public PaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public PaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    /** A serverless game confirms delivery itself; the progress bar then stays until finish. */
    public PaymentInfo setIsServerless(boolean isServerless) {
        this.isServerless = isServerless;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public String getItemId() {
        return itemId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public boolean isServerless() {
        return isServerless;
    }
}
