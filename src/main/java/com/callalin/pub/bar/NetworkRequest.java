/*
 * Bundles everything PatchNetwork needs for one call. send hands the request to
 * PatchNetwork.sendRequest, which reads the method, URL, serialized body and callback back through
 * the getters. The app id is fixed at construction, so later config changes do not affect an
 * existing request. Body subclasses are serialized only when getBody is called, so the build facts
 * and config are read then rather than at construction.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of the patch API: ApiServer base URL + ApiEndpoint path, with the app id as the query
 * parameter app_id, sent on PatchNetwork's thread. The body is a JSONObject, one of the bodies below, or null.
 */
class NetworkRequest<T> {
    private final ApiServer server;
    private final ApiEndpoint endpoint;
    private final PatchNetwork.HttpMethod method;
    private final T body;
    private final PatchNetwork.ResponseCallback callback;
    private final String appId;

    NetworkRequest(Context context, ApiServer server, ApiEndpoint endpoint, PatchNetwork.HttpMethod method, T body, PatchNetwork.ResponseCallback callback) {
        this.server = server;
        this.endpoint = endpoint;
        this.method = method;
        this.body = body;
        this.callback = callback;
        String configAppId = NXPatcher.getConfig().getAppId();
        // An id from the config wins; the package name is used only when the config returns null.
        this.appId = configAppId != null ? configAppId : FileGroupUtils.getAppId(context);
    }

    void send(Context context) {
        PatchNetwork.sendRequest(context, this);
    }

    PatchNetwork.HttpMethod getMethod() {
        return method;
    }

    String getUrl() {
        // Uri.encode escapes the id so the query stays valid; e.g. "my app" becomes "my%20app".
        return server.getBaseUrl() + endpoint.getPath() + "?app_id=" + Uri.encode(appId);
    }

    JSONObject getBody(Context context) {
        // A Body is serialized anew on each call. If serialization throws, the error is printed
        // and the method falls through to return null, since a Body is never a JSONObject.
        if (body instanceof Body) {
            try {
                return ((Body) body).toJson(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any other type, including a null body, yields null.
        return body instanceof JSONObject ? (JSONObject) body : null;
    }

    PatchNetwork.ResponseCallback getCallback() {
        return callback;
    }

    abstract static class Body {
        abstract JSONObject toJson(Context context) throws JSONException;
    }

    /**
     * What the app runs: its build and the patcher config (language, texture format and quality
     * level choose resources).
     */
    static class CheckVersionBody extends Body {
        @Override
        JSONObject toJson(Context context) throws JSONException {
            // When the version name is unavailable, put with a null value leaves build_version
            // out. config nests the patcher config's own JSON.
            return new JSONObject()
                    .put("build_number", FileGroupUtils.getBuildNumber(context))
                    .put("build_version", FileGroupUtils.getBuildVersion(context))
                    .put("sdk_version", FileGroupUtils.getSdkVersion())
                    .put("config", NXPatcher.getConfig().toJson());
        }
    }

    /**
     * The outcome of a download session; fields left null are not sent.
     */
    static class ReportBody extends Body {
        private final String result;
        private final NXPatcher.Error error;
        /**
         * These fields are assigned directly after construction; any that are still null are left
         * out by putOpt.
         */
        JSONArray prevPatchVersions;
        JSONArray downloadingGroups;
        JSONArray appStates;
        Long startTime;
        Long totalSize;
        Long downloadedSize;
        Integer totalCount;
        Integer downloadedCount;
        String baseUrl;

        /**
         * result and error are fixed here; the other fields start as null.
         */
        ReportBody(String result, NXPatcher.Error error) {
            this.result = result;
            this.error = error;
        }

        @Override
        JSONObject toJson(Context context) throws JSONException {
            // result goes in with put, so a null result is also left out; the rest use putOpt,
            // which skips null values.
            return new JSONObject()
                    .put("result", result)
                    .putOpt("error", error != null ? error.toJson() : null)
                    .putOpt("prev_patch_versions", prevPatchVersions)
                    .putOpt("downloading_groups", downloadingGroups)
                    .putOpt("app_states", appStates)
                    .putOpt("start_time", startTime)
                    .putOpt("total_size", totalSize)
                    .putOpt("downloaded_size", downloadedSize)
                    .putOpt("total_count", totalCount)
                    .putOpt("downloaded_count", downloadedCount)
                    .putOpt("base_url", baseUrl);
        }
    }
}
