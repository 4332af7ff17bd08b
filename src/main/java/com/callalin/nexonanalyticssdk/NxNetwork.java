/*
 * A singleton enum that runs HTTP requests, built as NxRequest objects, on a one-thread executor
 * and waits for their results. initialize must be called before getInfo or postNxLog, since both
 * submit to the executor it creates. Because the caller blocks on the Future, each call is
 * effectively synchronous, and the single worker thread makes concurrent callers' requests run one
 * after another.
 */
package com.callalin.nexonanalyticssdk;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

enum NxNetwork {
    INSTANCE;

    private ExecutorService executorService;
    /**
     * Milliseconds, used for both the connect and read timeouts.
     */
    public static final int TIME_OUT = 30000;

    public static NxNetwork getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Same as the five-argument form, with no extra header.
     */
    public String getInfo(String url, String apiKey, String apiValue) {
        return getInfo(url, apiKey, apiValue, null, null);
    }

    /**
     * Returns the response body only for HTTP 200. Any other status, any exception, or a request
     * whose NxRequest returns no response gives null.
     */
    public String getInfo(String url, String apiKey, String apiValue, String headerKey, String headerValue) {
        String result = null;
        try {
            NxRequest nxRequest = new NxRequest.Builder()
                .connectionTimeout(TIME_OUT)
                .readTimeout(TIME_OUT)
                .url(url)
                .apiKey(apiKey, apiValue)
                .extraHeader(headerKey, headerValue)
                .build();

            Future<NxResponse> networkFuture = executorService.submit(nxRequest);
            // Blocks until the executor thread finishes the request.
            NxResponse response = networkFuture.get();
            int statusCode = response.getStatusCode();
            if(statusCode == HttpURLConnection.HTTP_OK) {
                String body = response.getBody();
                result = body;
                NxLogcat.d(String.format("GetInfo(), URL:%s Info data received Successfully! >> %s",
                    url, body));
            } else {
                String body = response.getBody();
                result = null;
                NxLogcat.e(String.format("GetInfo(), URL:%s Failed to receive Info, StatusCode:%d, Error:%s",
                    url, statusCode, body));
            }
        } catch (Exception e) {
            result = null;
            NxLogcat.e(String.format("GetInfo(), URL:%s, Failure! %s, timeOut : %d",
                url, e.getMessage(), TIME_OUT));
        }
        return result;
    }

    /**
     * Returns true only for HTTP 200. Other statuses and any exception, including a null response
     * from a failed connection, give false.
     */
    public boolean postNxLog(String nxLogs, String serverAddress) {
        NxLogcat.i("Log send data : " + nxLogs);
        try {
            NxRequest nxRequest = null;

            try {
                nxRequest = new NxRequest.Builder()
                    .url(serverAddress)
                    .connectionTimeout(TIME_OUT)
                    .post(nxLogs)
                    .build();
            } catch (MalformedURLException e) {
                NxLogcat.e("NxNetwork.postNxLog(), MalformedURL Exception : " + e.getMessage());
            }

            Future<NxResponse> networkFuture = executorService.submit(nxRequest);
            NxResponse response = networkFuture.get();

            int statusCode = response.getStatusCode();
            if(statusCode == HttpURLConnection.HTTP_OK) {
                NxLogcat.d("NxLog was sent Successfully!");
                return true;
            } else {
                NxLogcat.d("Failed to send Log, StatusCode : " + statusCode + "Error : " + response.getBody());
                return false;
            }
        } catch( NullPointerException e) {
            NxLogcat.e("NxNetwork.postNxLog(), NullPointException : " + e.getMessage());
        }catch (Exception e) {
            NxLogcat.e("NxNetwork.postNxLog(), Exception : " + e.getMessage());
        }
        return false;
    }

}
