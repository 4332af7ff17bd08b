/*
 * Mutable holder for one HTTP request: method, header map, body bytes, URL and result class.
 * Subclasses set the base URL and callers then append a path, so setHttpURLWithoutPath must come
 * before addPathToHttpURL.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRequest {
    private Map<String, String> messageHeader;
    private NXToyRequestMethod method;
    private byte[] messageBody;
    private String httpURL;
    private Class<? extends NXToyResult> resultClass;

    /**
     * Defaults are GET, an empty body, an empty URL and no headers; resultClass stays null until
     * it is set.
     */
    public NXToyRequest() {
        this.messageHeader = new HashMap<>();
        this.method = NXToyRequestMethod.GET;
        this.messageBody = "".getBytes();
        this.httpURL = "";
    }

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public void setMethod(NXToyRequestMethod method) {
        this.method = method;
    }

    public String getHttpURL() {
        return httpURL;
    }

    public void setHttpURLWithoutPath(String uri) {
        this.httpURL = uri;
    }

    public void addPathToHttpURL(String path) {
        this.httpURL += path;
    }

    public byte[] getMessageBody() {
        return this.messageBody;
    }

    public void setMessageBody(byte[] bodyParameters) {
        this.messageBody = bodyParameters;
    }

    public Map<String, String> getMessageHeader() {
        return messageHeader;
    }

    public void putMessageHeader(Map<String, String> messageHeader) {
        // Null or empty maps are ignored; otherwise entries are merged in, replacing values for
        // keys already present.
        if (messageHeader == null || messageHeader.size() == 0)
            return;

        for (String key: messageHeader.keySet()) {
            this.messageHeader.put(key, messageHeader.get(key));
        }
    }

    public Class<? extends NXToyResult> getResultClass() {
        return this.resultClass;
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        this.resultClass = resultClass;
    }
}
