/*
 * Volley request that hands the response body back as raw bytes to a listener. When a Content-Type
 * header is set, it also reports that header as the body's content type.
 */
package com.callalin.core.requestpostman.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Volley request whose answer is the raw body bytes. Subclasses give the headers and the body.
 */
public class NXToyByteArrayRequest extends Request<byte[]> {
    private static final String CONTENT_TYPE = "Content-Type";
    private final Response.Listener<byte[]> listener;

    public NXToyByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * A Content-Type given in the headers is the body's type, so the stack does not add a second
     * one.
     */
    @Override
    public String getBodyContentType() {
        // getHeaders may throw AuthFailureError. The key is matched exactly, so a header spelled
        // in another letter case is not found.
        try {
            Map<String, String> headers = getHeaders();
            if (headers != null && headers.containsKey(CONTENT_TYPE)) {
                return headers.get(CONTENT_TYPE);
            }
        } catch (AuthFailureError e) {
            // falls back to Volley's default type
        }
        return super.getBodyContentType();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The bytes are passed on with no charset decoding, and the cache entry is built from the
        // response headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Runs on Volley's delivery thread once parsing has succeeded; failures go to the error
        // listener instead.
        listener.onResponse(response);
    }
}
