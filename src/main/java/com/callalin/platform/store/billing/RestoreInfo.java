/*
 * Holds a restore's inputs. userId is fixed by the constructor and the rest stay null until set.
 * JSON objects are kept by reference, not copied.
 */
package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * What a restore needs: the user whose stamps are restored, and the service payload, meta and
 * character id given to promotion purchases found at the vendor. The setters chain.
 */
public class RestoreInfo {

    private final String userId;
    private JSONObject servicePayload;
    private JSONObject meta;
    private String characterId;

    /**
     * userId is stored as given; nothing here checks it for null or empty.
     */
    public RestoreInfo(String userId) {
        this.userId = userId;
    }

    public RestoreInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public RestoreInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public RestoreInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public String getCharacterId() {
        return characterId;
    }
}
