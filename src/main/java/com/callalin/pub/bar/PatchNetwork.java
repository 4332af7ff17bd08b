/*
 * Makes JSON HTTP requests with Volley, blocking on a RequestFuture from one background
 * HandlerThread and handing results to callbacks on that thread. The thread, its Handler and the
 * RequestQueue are created lazily in static fields and shared by every call. The first task the
 * thread runs installs the Google Play Services security provider. Each request waits at most ten
 * seconds. Timeouts, lost connections, 4xx and 5xx replies and other failures come back as a JSON
 * object with an error entry, not as an exception.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class PatchNetwork {

    private static RequestQueue requestQueue;
    private static Handler handler;

    interface ResponseCallback {
        void onResponse(HttpResponse response);
    }

    enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }
    private static int toMethodCode(HttpMethod method) {
        switch (method) {
            // The default label shares the GET branch.
            default:
            case GET:
                return Request.Method.GET;
            case POST:
                return Request.Method.POST;
            case PUT:
                return Request.Method.PUT;
            case DELETE:
                return Request.Method.DELETE;
        }
    }

    static String resolveHostAddress(String url) {
        if (url.contains("://")) {
            url = url.substring(url.lastIndexOf("://") + 3);
        }
        if (url.contains("/")){
            url = url.substring(0, url.indexOf("/"));
        }
        try {
            InetAddress inetAddress = InetAddress.getByName(url);
            if (inetAddress != null) return inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONObject awaitResponse(Context context, RequestFuture<JSONObject> future) {
        JSONObject error = null;
        try {
            // Blocks for up to ten seconds; Volley's own retries must fit in that window.
            return future.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException interruptedException) {
            error = new JSONObject();

            // Codes are 80001 for a timeout, 80002 for no connection and 80004 for a 5xx status.
            // 400, 401 and 403 copy the server's own error object. Any other failure falls through
            // to putException.
            if (interruptedException instanceof TimeoutException) {
                putError(error, 80001, "Timeout");
            } else {
                if (interruptedException.getCause() instanceof VolleyError) {
                    if (interruptedException.getCause() instanceof NoConnectionError) {
                        putError(error, 80002, "Connection Error");
                        return error;
                    } else {
                        NetworkResponse response = ((VolleyError) interruptedException.getCause()).networkResponse;
                        if (response != null) {
                            try {
                                if (response.statusCode == 400 || response.statusCode == 403 || response.statusCode ==401) {
                                    // status is set before the body is parsed, so a 4xx body
                                    // without an error entry, or one that fails to parse, returns
                                    // status together with the exception message.
                                    error.put("status", response.statusCode);
                                    String jsonString = new String(response.data, "UTF-8");
                                    JSONObject jsonobj = new JSONObject(jsonString);
                                    if (jsonobj.has("error")) {
                                        error.put("error", jsonobj.getJSONObject("error"));
                                        return error;
                                    }

                                } else if (response.statusCode >= 500 && response.statusCode < 600) {
                                    putError(error, 80004, "Server Error - " + Integer.toString(response.statusCode));
                                    return error;
                                }
                            } catch (JSONException | UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Reached for cases such as a 404 or a failure that is not from Volley; the error
                // then holds only the message.
                putException(error, interruptedException);
            }
        }
        return error;
    }

    /**
     * Requests run one at a time in posting order on the network thread, and the callback runs on
     * that thread, not the caller's.
     */
    static void requestAsync(final Context context, final HttpMethod method, final String url, final JSONObject body, final ResponseCallback callback){
        getHandler(context).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(new HttpResponse(context, request(context, method, url, body)));
            }
        });
    }

    static void sendRequest(final Context context, final NetworkRequest networkRequest){
        getHandler(context).post(new Runnable() {
            @Override
            public void run() {
                // The body is built when the task runs on the network thread, not when it is
                // posted.
                JSONObject result = request(context, networkRequest.getMethod(), networkRequest.getUrl(), networkRequest.getBody(context));
                // With no callback the result is dropped after logging.
                if(networkRequest.getCallback() != null) {
                    networkRequest.getCallback().onResponse(new HttpResponse(context,result));
                }
            }
        });
    }


    private static void putError(JSONObject error, int code, String msg) {
        try {
            JSONObject errObject = new JSONObject();
            // A code of 0 or below is left out, so exception-based errors carry only a message.
            if (code > 0){
                errObject.put("code", code);
            }
            errObject.put("message",msg);
            error.put("error", errObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void putException(JSONObject error, Exception e){
        putError(error, 0, e.getLocalizedMessage());
    }

    private static Handler getHandler(final Context context) {
        if (handler == null) {
            HandlerThread networkThread = new HandlerThread("com.callalin.pub.bar.network");
            networkThread.start();
            handler = new Handler(networkThread.getLooper());
            // Posted first, so the provider install finishes before any request sent through this
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    installProvider(context);
                }
            });
        }
        return handler;
    }

    private static JSONObject request(Context context, HttpMethod method, String url, JSONObject body){
        PatchLogger.debug("Request : " + url + ((body == null) ? "" : body.toString()));
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(toMethodCode(method), url, body, future, future);
        // The first timeout is 3000 ms, with up to 3 retries. Each retry adds 1.5 times the
        // previous timeout, so 3000 ms becomes 7500 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(3000,
                3,
                1.5f));
        getRequestQueue(context).add(request);
        JSONObject result = awaitResponse(context, future);
        PatchLogger.debug("Response : " + result.toString());
        return result;
    }


    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built from the first context passed and reused for every later request.
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    private static void installProvider(Context context){
        try {
            // Failures are printed and ignored, and requests go ahead with the current provider.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }
}
