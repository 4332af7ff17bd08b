/*
 * Describes one HTTP request and performs it when called, so it can be submitted to an
 * ExecutorService. The nested Builder collects the URL, method, timeouts and up to two custom
 * headers. It defaults to GET with NxNetwork.TIME_OUT for both timeouts, and post switches the
 * method to POST. call opens the connection, applies the headers and connects, then hands off to
 * requestPost or requestGet. Those read the status and at most one line of the body into an
 * NxResponse.
 */
package com.callalin.nexonanalyticssdk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Callable;

class NxRequest implements Callable<NxResponse> {
    private URL url;
    private String postData;
    private String method;
    private int readTimeout;
    private int connectionTimeout;
    private String apiKey;
    private String apiValue;
    private String extraKey;
    private String extraValue;

    private NxRequest(Builder builder) {
        this.url = builder.url;
        this.postData = builder.postData;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectionTimeout = builder.connectionTimeout;

        this.apiKey = builder.apiKey;
        this.apiValue = builder.apiValue;

        this.extraKey = builder.extraKey;
        this.extraValue = builder.extraValue;

    }

    /**
     * Returns null when an IOException or ProtocolException occurs, such as an unreachable host or
     * a timeout, so callers must check for it. Every request is sent with a JSON content type, GET
     * included.
     */
    @Override
    public NxResponse call() {
        NxResponse nxResponse = null;
        try {
            HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
            httpConnection.setRequestProperty("Content-type", "application/json; charset=utf-8");

            httpConnection.setRequestMethod(method);
            httpConnection.setReadTimeout(readTimeout);
            httpConnection.setConnectTimeout(connectionTimeout);

            // POST needs output enabled before connecting. A chunk length of 0 makes the platform
            // use its default chunk size, so the body is streamed without a Content-Length.
            if(method == Type.POST) {
                httpConnection.setDoOutput(true);
                httpConnection.setChunkedStreamingMode(0);
            }

            // A header is set only for a non-null key, so getInfo's null extra header adds
            // nothing.
            if(apiKey != null) {
                httpConnection.setRequestProperty(apiKey, apiValue);
            }

            if(extraKey != null) {
                httpConnection.setRequestProperty(extraKey, extraValue);
            }

            // The headers and method must be set before connect, because they cannot change once
            // the connection is open.
            httpConnection.connect();
            switch(method) {
            case Type.POST:
                nxResponse = requestPost(httpConnection);
                break;
            case Type.GET:
                nxResponse = requestGet(httpConnection);
                break;
            // Any other method string leaves the response null.
            default:
                break;
            }
            httpConnection.disconnect();
        } catch(ProtocolException e) {
            NxLogcat.e("NxRequest.call(), Protocol error : " + e.getMessage());
        } catch (IOException e) {
            NxLogcat.e("NxRequest.call(), IOException : " +  e.getMessage());
        }
        return nxResponse;
    }

    /**
     * Writes the body in the platform default charset, then reads the status. For 200 the body is
     * not read and the result stays null; otherwise only the first line of the error stream is
     * kept.
     */
    private NxResponse requestPost(HttpURLConnection httpConnection) throws IOException {
        InputStream inputStream = null;
        BufferedReader inBuffer = null;
        OutputStream outputStream = httpConnection.getOutputStream();
        BufferedWriter outBuffer= new BufferedWriter(new OutputStreamWriter(outputStream));
        outBuffer.write(postData);
        outBuffer.flush();
        int statusCode = httpConnection.getResponseCode();
        String result = null;
        if(statusCode != HttpURLConnection.HTTP_OK) {
            inputStream = httpConnection.getErrorStream();
            if(inputStream != null) {
                inBuffer = new BufferedReader(new InputStreamReader(inputStream));
                result = inBuffer.readLine();
            }
        }

        NxUtils.close(inputStream);
        NxUtils.close(inBuffer);
        NxUtils.close(outBuffer);

        return new NxResponse(statusCode, result);
    }

    /**
     * Reads the first line of the body, from the input stream for 200 or the error stream
     * otherwise. The error stream can be null, which leaves the body null.
     */
    private NxResponse requestGet(HttpURLConnection httpConnection) throws IOException {
        InputStream inputStream;

        int statusCode = httpConnection.getResponseCode();

        if (statusCode == HttpURLConnection.HTTP_OK) {
            inputStream = httpConnection.getInputStream();
        } else {
            inputStream = httpConnection.getErrorStream();
        }

        BufferedReader inBuffer = null;
        String result = null;
        if (inputStream != null) {
            inBuffer = new BufferedReader(new InputStreamReader(inputStream));
            result = inBuffer.readLine();
        }

        NxUtils.close(inputStream);
        NxUtils.close(inBuffer);

        return new NxResponse(statusCode, result);
    }

    public interface Type {
        String POST = "POST";
        String GET = "GET";
    }

    /**
     * Each setter returns the builder for chaining. Only url can throw, when the string is not a
     * valid URL.
     */
    public static class Builder {
        private URL url;
        private String postData;
        /**
         * Stays GET unless post is called.
         */
        private String method = Type.GET;
        private int readTimeout = NxNetwork.TIME_OUT;
        private int connectionTimeout = NxNetwork.TIME_OUT;

        private String apiKey;
        private String apiValue;

        private String extraKey;
        private String extraValue;

        public Builder url(String url) throws MalformedURLException {
            this.url = new URL(url);
            return this;
        }

        public Builder connectionTimeout(int timeout) {
            this.connectionTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }

        public Builder post(String postData) {
            this.postData = postData;
            this.method = Type.POST;
            return this;
        }

        /**
         * A null key disables this header.
         */
        public Builder apiKey(String apiKey, String apiValue) {
            this.apiKey = apiKey;
            this.apiValue = apiValue;
            return this;
        }

        public Builder extraHeader(String extraKey, String extraValue) {
            this.extraKey = extraKey;
            this.extraValue = extraValue;
            return this;
        }

        public NxRequest build() {
            return new NxRequest(this);
        }

    }
}
