/*
 * Mutable set of options for opening a web page: URL, title, full-screen, event and activity
 * flags, request headers, POST body and scheme actions. Setters store values as given and getters
 * return them directly, including the live header map and scheme-action list. Both collections
 * stay null until something is added.
 */
package kr.co.callalin.mdev.android.web;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NXPWebInfo {
    private String url;

    private String title;

    private boolean fullScreen = false;

    private boolean eventWeb = false;

    private boolean useActivity = false;

    /**
     * Created on the first addSchemeAction; repeated schemes are kept as separate entries in
     * insertion order.
     */
    private List<NXPSchemeAction> schemeActions;

    private Map<String, String> headers;

    private String postData;

    public NXPWebInfo() {
    }

    public NXPWebInfo(String url) {
        this();
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }


    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPostData(@Nullable String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return postData;
    }

    public void setEventWeb(boolean eventWeb) {
        this.eventWeb = eventWeb;
    }

    public boolean isEventWeb() {
        return eventWeb;
    }

    public void setUseActivity(boolean useActivity) {
        this.useActivity = useActivity;
    }

    public boolean isUseActivity() {
        return useActivity;
    }

    /**
     * Keeps the caller's map object, replacing any headers added before; later setHeader calls
     * write into that same map.
     */
    public void setHeaders(@NonNull Map<String, String> headers) {
        this.headers = headers;
    }

    public void setHeader(@NonNull String key, String value) {
        // A LinkedHashMap keeps headers in the order they were first set; setting an existing key
        // replaces its value without moving it.
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addSchemeAction(@NonNull String scheme, @Nullable NXPWebSchemeActionListener l) {
        if (schemeActions == null) {
            schemeActions = new ArrayList<>();
        }

        schemeActions.add(new NXPSchemeAction(scheme, l));
    }

    public List<NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }

    @Override
    public String toString() {
        // Collections print through their own toString, and unset fields show as null.
        return "url:" + url + " fullScreen:" + fullScreen + " title:" + title + " eventWeb:" + eventWeb + " postData:" + postData + " headers:" + headers + " schemeActions:" + schemeActions;
    }
}
