/*
 * Sends HTTP requests through one shared Volley queue, either blocking the caller
 * (postSyncRequest) or reporting to a listener (postRequest), and turns every outcome into an
 * NXToyResult. Both paths wrap the caller's NXToyRequest in a byte-array request that reads
 * headers and body from it at send time. On success, Bolt responses are decrypted with the
 * request's crypto key, or the session npsn when that key is below 1, while push, store and
 * community bodies are read as plain text; the text is then parsed into the request's result
 * class. Failures go through convertVolleyErrorToToyResult, which maps transport errors and HTTP
 * status codes to toy error codes and server-specific JSON fields. When a Bolt response reports an
 * expired token, a token request is sent, the session is updated and saved, and the original
 * request is sent again; the request's body bytes are zeroed once an outcome is reached.
 */
package com.callalin.core.requestpostman;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NXToyRequestPostman {
    /**
     * Holder class: the JVM initializes it on the first getInstance call and does so once, so
     * concurrent first callers still get the same instance without any locking here.
     */
    private static class Singleton {
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    public static NXToyRequestPostman getInstance() {
        return Singleton.instance;
    }

    /**
     * Passed to DefaultRetryPolicy as the retry count, so each request is tried at most twice: the
     * first attempt plus one retry.
     */
    public final int MAX_RETRIES_COUNT = 1;
    /**
     * Per-attempt socket timeout in milliseconds. With the backoff multiplier of 1f, Volley grows
     * the timeout by itself on retry: 30000 + 30000 * 1 = 60000 ms for the second attempt.
     * postSyncRequest also waits at most 30000 ms on its future, counting all attempts together.
     */
    public final int TIME_OUT_MILLISECONDS = 30 * 1000;

    /**
     * Shared by every call on this instance. It is started in the constructor, so requests added
     * later are dispatched on Volley's worker threads at once.
     */
    private RequestQueue requestQueue;

    public NXToyRequestPostman() {
        // NoCache stores no responses, and BasicNetwork over HurlStack sends through
        // HttpURLConnection. The default RequestQueue delivers results through the Android main
        // thread. postRequest callbacks therefore run there, and postSyncRequest called on the
        // main thread would block its own delivery until the wait times out.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Blocks the calling thread until the response arrives, fails, or 30000 ms pass, and then
     * returns the parsed or error result. It returns null when the request is none of the Bolt,
     * push, store or community types, because no branch below sets toyResult in that case. It may
     * call itself twice more on token expiry.
     */
    public NXToyResult postSyncRequest(final NXToyRequest request) {
        // Logs the header map and the body as text before anything else. The body must be read
        // here, before any later step zeroes it.
        ToyLog.dd("### HTTPRequest : \n" + request.getMethod() + " "
                +request.getHttpURL()+ "\n"
                +"header:"+ NXJsonUtil.toPrettyPrintingJsonString(request.getMessageHeader())+ "\n"
                + "body:"+ NXJsonUtil.toPrettyPrintingJsonString(new String(request.getMessageBody())));

        // The future serves as both success and error listener. get returns the response bytes, or
        // throws ExecutionException with the VolleyError as its cause.
        RequestFuture<byte[]> loadingFuture = RequestFuture.newFuture();
        // The anonymous subclass defers headers and body to the caller's request. Volley reads
        // them only when the request is actually sent, so a header refresh on the request takes
        // effect on the next send.
        NXToyByteArrayRequest byteArrayReq = new NXToyByteArrayRequest(request.getMethod().getValue(),
                request.getHttpURL(),
                loadingFuture, loadingFuture) {
            @Override
            public Map<String, String> getHeaders() {
                return request.getMessageHeader();
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };

        // One retry, with the timeout doubling to 60000 ms on the second attempt, as traced at
        // TIME_OUT_MILLISECONDS.
        byteArrayReq.setRetryPolicy(new DefaultRetryPolicy(
                TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, 1f));
        // Adding the request starts the send on a queue thread; this thread only waits on the
        // future below.
        requestQueue.add(byteArrayReq);

        byte[] response = null;
        /*
        java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)'s
        Throws:
           ExecutionException - if the computation threw an exception
           InterruptedException - if the current thread was interrupted while waiting
           TimeoutException - if the wait timed out
        */
        try {
            // The wait limit covers the whole request, retries included. A TimeoutException here
            // does not cancel the queued request.
            response = loadingFuture.get(TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException executionException) {
            // Volley failures carry their VolleyError as the cause and are mapped by status and
            // type. Any other cause is reported as NETWORK_CONNECTION_LOST below.
            if (executionException.getCause() instanceof VolleyError) {
                NXToyResult result = convertVolleyErrorToToyResult((VolleyError) executionException.getCause(), request);
                clearMessageBody(request);
                return result;
            } else {
                ToyLog.d("Catch exception. message is " + executionException.getMessage());

                // Localized text is applied after building, so the message and detail strings here
                // are what convertLocalizedText starts from.
                NXToyResult result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                        "Fail to post request.",
                        NXToyRequestPostman.class.getSimpleName()+" fail to post "+request.getClass().getSimpleName()+" message is " + executionException.getMessage(),
                        request.getResultClass()
                );
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

                clearMessageBody(request);
                return result;
            }
        } catch (InterruptedException interruptedException) {
            ToyLog.d("Catch interrupt signal exception, but not receive response, message : " + interruptedException.getMessage());

            // An interrupt while waiting is reported as a lost connection, with no response read.
            NXToyResult result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                    "Catch interrupt signal exception, but not receive response.",
                    request.getClass().getSimpleName()+" catch interrupt signal exception, but not receive response. fail to post " + request.getClass().getSimpleName() + " message is " + interruptedException.getMessage(),
                    request.getResultClass()
            );
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

            clearMessageBody(request);
            return result;
        } catch (TimeoutException timeoutException) {
            ToyLog.d("Catch Network time out, Please check your network environment. " );

            // Reported as NETWORK_TIMEOUT, the same code convertVolleyErrorToToyResult uses for a
            // Volley TimeoutError.
            NXToyResult result = NXNetworkUtil.makeErrorResult(
                    NXToyErrorCode.NETWORK_TIMEOUT.getCode(),
                    "Network time out.",
                    NXToyRequestPostman.class.getSimpleName()+" catch Network time out exception, Please check your network environment. : " + timeoutException,
                    request.getResultClass()
            );
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            return result;
        }

        // Stays null if no request-type branch below matches.
        NXToyResult toyResult = null;

        if(request instanceof NXToyBoltRequest) {
            String response_str;
            try {
                NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;

                // The request's own key wins when it is 1 or more. For example, a key of 0 falls
                // back to the npsn of the current session.
                long cryptoKey = ((NXToyBoltRequest) request).getCryptoKey();

                if(cryptoKey < 1){
                    cryptoKey = NXToySessionManager.getInstance().getSession().getNpsn();
                }

                // decryptResponse decodes with the request's decrypt type and this key; any
                // exception thrown there, or while reading the session, lands in the catch below.
                response_str = decryptResponse(response, boltRequest.getDecryptType(), cryptoKey);

                if (NXStringUtil.isNotNull(response_str)) {
                    ToyLog.dd("### HTTPResponse : " + response_str);
                }
            } catch (Exception e) {
                // All decrypt failures in this blocking path are reported as PARSE_ERR1. The
                // listener path reports PARSE_ERR5 for the same case.
                e.printStackTrace();
                ToyLog.d("### HTTPResponse. Decrypt fail, and catch exception. message is " + e.getMessage());

                NXToyResult result = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.PARSE_ERR1.getCode(),
                        "Response decrypt fail.",
                        NXToyRequestPostman.class.getSimpleName()+" fail to decrypt, message is " + e.getMessage(),
                        request.getResultClass()
                );
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

                clearMessageBody(request);
                return result;
            }

            // The server's errorCode comes from the parsed body. An empty body yields a SUCCESS
            // result, so an expired token is detected only when the body carries that code.
            toyResult = convertSuccessResponseToToyResult(response_str, request.getResultClass());

            // The token request itself is excluded, so an expired answer to it is returned as is
            // instead of starting another refresh.
            boolean isTokenExpired
                = toyResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()
                && !(request instanceof NXToyCreateNPTokenRequest);
            if(isTokenExpired){
                // Recursive blocking call on the same thread. Token creation itself is not
                // refreshed, so this recurses once at most. It is a new request, so it clears only
                // its own body.
                NXToyResult refreshTokenResult
                    = postSyncRequest(new NXToyCreateNPTokenRequest());
                boolean isTokenRefreshSuccess
                    = refreshTokenResult.errorCode == NXToyErrorCode.SUCCESS.getCode();
                if(isTokenRefreshSuccess){
                    // A SUCCESS answer to NXToyCreateNPTokenRequest is cast to
                    // NXToyCreateTokenResult to read the new token.
                    String npToken
                        = ((NXToyCreateTokenResult)refreshTokenResult).result.npToken;
                    ToyLog.d("Refresh token success.");

                    NXToySessionManager ssnManager
                        = NXToySessionManager.getInstance();

                    // The token is set on the in-memory session first and then persisted, so both
                    // the header rebuild below and later launches see it.
                    ssnManager.getSession().setNPToken(npToken);
                    ssnManager.saveSession();

                    NXToyBoltRequest toyBoltRequest
                        = (NXToyBoltRequest)request;
                    // Rebuilds the Bolt headers from the updated session. The body has not been
                    // zeroed yet on this path, so the resend carries the original payload.
                    toyBoltRequest.setRequestHeader(ssnManager.getSession());

                    // The resend's result is returned as is, and the nested call zeroes the body
                    // when it finishes.
                    return postSyncRequest(request);
                } else{
                    ToyLog.e("Refresh token fail.");

                    // A failed refresh is reported as INVALID_NETWORK, whatever the token
                    // request's own error code was.
                    NXToyResult result
                        = NXNetworkUtil.makeErrorResult(
                            NXToyErrorCode.INVALID_NETWORK.getCode(),
                            "Token refresh fail.",
                            "Token refresh fail.",
                            request.getResultClass()
                        );
                    NXNetworkUtil.convertLocalizedText(
                        NXToyCommonPreferenceController.getInstance().getLocale(),
                        result
                    );

                    clearMessageBody(request);
                    return result;
                }
            }

        } else if(request instanceof NXToyPushRequest) {
            // Push responses are not encrypted. The bytes are decoded with the platform default
            // charset, which is UTF-8 on Android.
            String response_str = new String(response);

            toyResult = convertSuccessResponseToToyResult(response_str, request.getResultClass());

        } else if(request instanceof NXToyStoreRequest) {
            // Store responses are read as plain text, the same way as push.
            String response_str = new String(response);

            toyResult = convertSuccessResponseToToyResult(response_str, request.getResultClass());

        } else if(request instanceof NXToyCommunityRequest) {
            // Community responses are read as plain text, the same way as push.
            String response_str = new String(response);

            toyResult = convertSuccessResponseToToyResult(response_str, request.getResultClass());
        }

        // Zeroes the body only after the result has been built.
        clearMessageBody(request);
        return toyResult;
    }

    /**
     * Non-blocking variant: returns at once, and completionCallback receives exactly one result
     * through onComplete. A token refresh in between still ends in a single call. A null callback
     * is allowed; the request is still sent and the result is dropped.
     */
    public void postRequest(final NXToyRequest request,
                            final NXToyRequestListener completionCallback) {
        // Records the URL path under its own key for usage counting, separate from the detailed
        // request log below.
        ToyLog.d("Counting HTTPRequest usage.","RequestURLPath",request.getHttpURL());

        // Must run before the body can be zeroed by any callback.
        ToyLog.dd("### HTTPRequest : \n" + request.getMethod() + " "
                +request.getHttpURL()+ "\n"
                +"header:"+NXJsonUtil.toPrettyPrintingJsonString(request.getMessageHeader())+ "\n"
                + "body:"+NXJsonUtil.toPrettyPrintingJsonString(new String(request.getMessageBody())));



        // Runs for every Volley failure, with the same status and type mapping as the blocking
        // path.
        Response.ErrorListener errorCallback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NXToyResult result = convertVolleyErrorToToyResult(volleyError, request);

                // The body is zeroed before the callback, so a listener sees the request with an
                // all-zero body.
                clearMessageBody(request);

                if(completionCallback != null){
                    completionCallback.onComplete(result);
                }
            }
        };

        Response.Listener<byte[]> responseCallback
                = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                NXToyResult result;

                // Only Bolt responses are decrypted and can trigger a token refresh. All other
                // types go to the plain-text branch.
                if(request instanceof NXToyBoltRequest) {
                    final NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;

                    String response_str;
                    try {
                        // Key choice matches the blocking path: the request key if it is 1 or
                        // more, otherwise the session npsn.
                        long cryptoKey = ((NXToyBoltRequest) request).getCryptoKey();

                        if(cryptoKey < 1){
                            cryptoKey = NXToySessionManager.getInstance().getSession().getNpsn();
                        }

                        response_str = decryptResponse(response, boltRequest.getDecryptType(), cryptoKey);

                        ToyLog.dd("### HTTPResponse : " + response_str);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToyLog.d("### HTTPResponse. Decrypt fail, and catch exception. message is " +e.getMessage());

                        // Reports PARSE_ERR5 here, while the blocking path reports PARSE_ERR1 for
                        // a decrypt failure.
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode(),
                                " fail to decrypt.",
                                NXToyRequestPostman.class.getSimpleName()+" decrypt fail, and catch exception. message is : " + e.getMessage(),
                                boltRequest.getResultClass());
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

                        clearMessageBody(request);

                        if(completionCallback != null){
                            completionCallback.onComplete(result);
                        }

                        // Returns early so that the completion callback is not invoked a second
                        // time at the end of onResponse.
                        return;
                    }


                    // An empty decrypted body becomes a SUCCESS result of the request's result
                    // class. A body that is not valid JSON becomes PARSE_ERR1.
                    result = convertSuccessResponseToToyResult(response_str, boltRequest.getResultClass());

                    // On expiry, a new token is requested asynchronously. This callback returns
                    // without finishing, and the token callback either resends the original
                    // request or reports the failure.
                    // The token request itself is not refreshed again, so an expired answer to it ends
                    // the refresh instead of looping.
                    if (result.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()
                            && !(request instanceof NXToyCreateNPTokenRequest)) {
                        ToyLog.d("Refresh token due to token expired.");


                        // A fresh request object, sent through this same method, so its own
                        // response goes through the same decrypt and parse steps.
                        final NXToyCreateNPTokenRequest tokenRequest = new NXToyCreateNPTokenRequest();
                        NXToyRequestListener tokenCallback = new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                                    // Only a SUCCESS answer is cast to NXToyCreateTokenResult; any
                                    // other code takes the failure branch.
                                    String npToken = ((NXToyCreateTokenResult)result).result.npToken;

                                    ToyLog.d("Refresh token success.");

                                    NXToySessionManager ssnManager = NXToySessionManager.getInstance();

                                    ssnManager.getSession().setNPToken(npToken);
                                    ssnManager.saveSession();

                                    // Headers are rebuilt from the saved session before the
                                    // resend. The body is untouched because the expiry branch
                                    // returned without zeroing it.
                                    NXToyBoltRequest toyBoltRequest = (NXToyBoltRequest)request;
                                    toyBoltRequest.setRequestHeader(ssnManager.getSession());
                                    // Resends with the caller's listener, so that listener
                                    // receives the second attempt's result.
                                    NXToyRequestPostman.this.postRequest(request, completionCallback);
                                } else{

                                    ToyLog.e("Fail to refresh token.");


                                    // Any failure of the token request, whatever its code, reaches
                                    // the caller as INVALID_NETWORK.
                                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(),"Token refresh fail.", "Token refresh fail.", request.getResultClass());
                                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

                                    // Zeroed here because no resend will read the body anymore.
                                    clearMessageBody(request);

                                    if(completionCallback != null){
                                        completionCallback.onComplete(result);
                                    }
                                }
                            }
                        };

                        // Queued asynchronously; the result arrives later in tokenCallback on the
                        // delivery thread.
                        NXToyRequestPostman.this.postRequest(tokenRequest, tokenCallback);
                        return;
                    }
                }else{
                    // Default-charset decode, the same as the plain-text branches of the blocking
                    // path.
                    String response_str = new String(response);
                    ToyLog.dd("### HTTPResponse : " + response_str);

                    result = convertSuccessResponseToToyResult(response_str, request.getResultClass());
                }

                // Reached for every successful non-refresh outcome. Bolt expiry and decrypt
                // failure return before this point.
                clearMessageBody(request);

                if(completionCallback != null){
                    completionCallback.onComplete(result);
                }
            }
        };

        // Same wrapper as the blocking path, but with this method's listeners instead of a future.
        NXToyByteArrayRequest byteArrayReq = new NXToyByteArrayRequest(request.getMethod().getValue(),
                request.getHttpURL(),
                responseCallback, errorCallback){
            @Override
            public Map<String, String> getHeaders() {
                return request.getMessageHeader();
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };

        byteArrayReq.setRetryPolicy(new DefaultRetryPolicy(
                TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, 1f));
        // The queue already uses NoCache, so this only marks the request as not cacheable.
        byteArrayReq.setShouldCache(false);
        requestQueue.add(byteArrayReq);
    }

    /**
     * Picks the result by checking in order: a null result class gives PARSE_ERR3, an empty or
     * null body gives SUCCESS, and otherwise the JSON is parsed with NXJsonUtil. A parse exception
     * gives PARSE_ERR1, carrying the raw body text as its detail.
     */
    private NXToyResult convertSuccessResponseToToyResult(String result_str, Class<? extends NXToyResult> resultClass) {
        NXToyResult result;
        // Checked first, so a null class never reaches the JSON parser.
        if (resultClass == null) {
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR3.getCode(),
                    NXToyRequestPostman.class.getSimpleName()+" fail to convert result. ResultClass is null, parsing fail",
                    "Response parsing fail",
                    resultClass);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

        } else if (result_str == null || result_str.length() == 0) {
            // A response body can be null
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Success", "Success", resultClass);
        } else {
            try {
                // The parsed object carries the server's own errorCode. Callers such as the
                // token-expiry checks read it from here.
                result = NXJsonUtil.fromObject(result_str, resultClass);
            } catch (Exception e) {
                if ((result_str != null && result_str.length() > 0)) {
                    // The raw response text is kept as the detail so that the unparseable body can
                    // be inspected later.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                            NXToyRequestPostman.class.getSimpleName()+" fail to convert result. Can not convert response to result class",
                            result_str,
                            resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                } else {
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR2.getCode(),
                            NXToyRequestPostman.class.getSimpleName()+" fail to convert result. Response parsing fail",
                            "Response parsing fail",
                            resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                }
            }
        }

        return result;
    }

    /**
     * Classifies the failure in a fixed order: an UnknownHostException cause, then a
     * ConnectException cause or NoConnectionError, then TimeoutError, ServerError, ParseError, and
     * finally everything else. Order matters: a NoConnectionError caused by UnknownHostException
     * becomes NETWORK_UNAVAILABLE, not NETWORK_CONNECTION_LOST, because the host check comes
     * first.
     */
    private NXToyResult convertVolleyErrorToToyResult(VolleyError volleyError, NXToyRequest request){
        NXToyResult result = null;
        if (volleyError == null || request == null) {
            ToyLog.d("VolleyError is null or request is null.");

            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                    "VolleyError or request is null.",
                    NXToyRequestPostman.class.getSimpleName()+"'s VolleyError or request is null.",
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        } else {
            // DNS failure is tested on the cause, because Volley wraps the IO exception in its own
            // error type.
            if (volleyError.getCause() instanceof UnknownHostException) {

                UnknownHostException e = (UnknownHostException) volleyError.getCause();
                ToyLog.d("Catch Network unavailable exception, Please check your network environment. " + e.getMessage());

                result = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(),
                        "Network unavailable.",
                        NXToyRequestPostman.class.getSimpleName()+" catch unknown host exception, Please check your network environment. : " + e.getMessage(),
                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

            } else if (volleyError.getCause() instanceof ConnectException || volleyError instanceof NoConnectionError) {
                ToyLog.d("Catch Connect exception, Please check Toy Server environment. " + volleyError.getMessage());

                result = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                        "Network connection exception.",
                        NXToyRequestPostman.class.getSimpleName()+" catch Connection exception, Please check Toy Server environment.: " + volleyError,
                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

            } else if (volleyError instanceof TimeoutError) {
                ToyLog.d("Catch Network time out, Please check your network environment. " + volleyError.getMessage());

                result = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.NETWORK_TIMEOUT.getCode(),
                        "Network time out.",
                        NXToyRequestPostman.class.getSimpleName()+" catch Network time out exception, Please check your network environment. : " + volleyError,
                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);

            } else if(volleyError instanceof  ServerError){
                // ServerError. Such as HTTP 400, HTTP 403, HTTP 401 and etc.

                if(volleyError.networkResponse != null && volleyError != null){
                    // The error body is decoded with the platform default charset before JSON
                    // parsing.
                    String errorString = new String(volleyError.networkResponse.data);
                    JsonParser parser = new JsonParser();
                    JsonObject receiveErrorBody = null;
                    try{

                        // The body must be a JSON object, because the field lookups below need
                        // one. For example, a body of [1] parses as an array and is returned as
                        // PARSE_ERR1.
                        JsonElement responseJsonElement = parser.parse(errorString);
                        if(responseJsonElement.isJsonNull() || !responseJsonElement.isJsonObject()){
                            ToyLog.d("Catch Server error, but Error string is null or not Json String. " + errorString);

                            result = NXNetworkUtil.makeErrorResult(
                                    NXToyErrorCode.PARSE_ERR1.getCode(),
                                    "Error string is null or not Json String.",
                                    NXToyRequestPostman.class.getSimpleName()+"catch Server error, but string is null or not Json String. : " + errorString,
                                    request.getResultClass());

                            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                            // Early return skips the status mapping and the shared localization
                            // and log at the end of this branch, so localization is applied here
                            // instead.
                            return result;
                        } else{
                            receiveErrorBody = responseJsonElement.getAsJsonObject();
                            ToyLog.d("Server error, Json Error String : " + receiveErrorBody);
                        }
                    }catch(JsonParseException e){
                        ToyLog.e("Catch Server error, but string is not Json String. " + errorString);

                        result = NXNetworkUtil.makeErrorResult(
                                NXToyErrorCode.PARSE_ERR1.getCode(),
                                "Error string is not Json String.",
                                NXToyRequestPostman.class.getSimpleName()+"catch Server error, but Error string is not Json String. : " + errorString,
                                request.getResultClass());

                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                        // Malformed JSON also returns PARSE_ERR1 at once, the same as a non-object
                        // body.
                        return result;
                    }

                    // The status code selects the branch; the JSON body read above is used only
                    // for 4xx, and for 500 and 503 on community requests.
                    int httpStatusCode = volleyError.networkResponse.statusCode;
                    // Each server family names its error fields differently. Push and community
                    // use errorCode/error/errorDescription, Bolt uses
                    // errorCode/errorText/errorDetail, and store uses
                    // error_code/error/error_description. For push, Bolt and store, a missing
                    // code falls back to UNKNOWN_ERROR and missing texts become empty strings.
                    if(httpStatusCode >= 400 && httpStatusCode < 500){

                        // Push error body: code from errorCode, falling back to UNKNOWN_ERROR, and
                        // texts from error and errorDescription.
                        if(request instanceof NXToyPushRequest){
                            result = NXNetworkUtil.makeErrorResult(jsonIntOr(receiveErrorBody, "errorCode", NXToyErrorCode.UNKNOWN_ERROR.getCode()),
                                    jsonStringOr(receiveErrorBody, "error"),
                                    jsonStringOr(receiveErrorBody, "errorDescription"),
                                    request.getResultClass());
                        } else if(request instanceof NXToyBoltRequest){
                            // Bolt error body: code from errorCode, texts from errorText and
                            // errorDetail. A 4xx token-expiry code would arrive here instead of
                            // through the success path.
                            result = NXNetworkUtil.makeErrorResult(jsonIntOr(receiveErrorBody, "errorCode", NXToyErrorCode.UNKNOWN_ERROR.getCode()),
                                    jsonStringOr(receiveErrorBody, "errorText"),
                                    jsonStringOr(receiveErrorBody, "errorDetail"),
                                    request.getResultClass());
                        } else if(request instanceof NXToyStoreRequest){
                            // Store error body uses snake_case names: error_code, error and
                            // error_description.
                            result = NXNetworkUtil.makeErrorResult(jsonIntOr(receiveErrorBody, "error_code", NXToyErrorCode.UNKNOWN_ERROR.getCode()),
                                    jsonStringOr(receiveErrorBody, "error"),
                                    jsonStringOr(receiveErrorBody, "error_description"),
                                    request.getResultClass());
                        }else if(request instanceof NXToyCommunityRequest){
                            // Community reads the fields directly; a field that is absent yields
                            // COMMUNITY_UNKNOWN_ERROR, or an empty string for the texts.
                            JsonElement jsonErrorCode = receiveErrorBody.get("errorCode");
                            JsonElement jsonError = receiveErrorBody.get("error");
                            JsonElement jsonErrorDescription = receiveErrorBody.get("errorDescription");

                            result = NXNetworkUtil.makeErrorResult(
                                    jsonErrorCode!=null? jsonErrorCode.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(),
                                    jsonError!=null? jsonError.getAsString() : "",
                                    jsonErrorDescription!=null? jsonErrorDescription.getAsString() : "",
                                    request.getResultClass()
                            );
                        } else{
                            // Requests outside the four known families still get a result, so the
                            // shared localization below always has one to work on.
                            result = NXNetworkUtil.makeErrorResult(
                                    NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                                    "Unknown request type.",
                                    NXToyRequestPostman.class.getSimpleName()+" can not make error result, due to Unknown request type.",
                                    request.getResultClass());
                        }

                    } else if(httpStatusCode >= 500 && httpStatusCode < 600) {

                        // Only 500 and 503 let a community server report its own code. For
                        // example, a community 502 becomes TOYSERVER_INTERNAL_SERVER_ERROR like
                        // every other non-community 5xx.
                        if(httpStatusCode == 500|| httpStatusCode == 503){
                            if(request instanceof NXToyCommunityRequest) {

                                JsonElement jsonErrorCode = receiveErrorBody.get("errorCode");
                                JsonElement jsonError = receiveErrorBody.get("error");
                                JsonElement jsonErrorDescription = receiveErrorBody.get("errorDescription");

                                result = NXNetworkUtil.makeErrorResult(
                                        jsonErrorCode!=null? jsonErrorCode.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(),
                                        jsonError!=null? jsonError.getAsString() : "",
                                        jsonErrorDescription!=null? jsonErrorDescription.getAsString() : "",
                                        request.getResultClass()
                                );
                            } else{
                                result = NXNetworkUtil.makeErrorResult(
                                        NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(),
                                        "Internal server error.",
                                        "Request success but toy internal server error. Please Check Toy Server environment.",
                                        request.getResultClass());
                            }

                        } else{
                            result = NXNetworkUtil.makeErrorResult(
                                    NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(),
                                    "Internal server error.",
                                    "Request success but toy internal server error. Please Check Toy Server environment.",
                                    request.getResultClass());
                        }

                    } else if(httpStatusCode >= 200 && httpStatusCode < 300) {
                        // A 2xx inside a ServerError maps to the SUCCESS code with redirect text,
                        // so callers that check only the code treat it as success.
                        result = NXNetworkUtil.makeErrorResult(
                                NXToyErrorCode.SUCCESS.getCode(),
                                "Need to redirection.",
                                "Request success but need to redirection. Please Check Toy's request postman.",
                                request.getResultClass()
                        );
                    } else if(httpStatusCode >= 300 && httpStatusCode < 400) {
                        // 3xx maps to NEED_ADDITIONAL_ACTION.
                        result = NXNetworkUtil.makeErrorResult(
                                NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(),
                                "Need to additional action.",
                                "Request success but need to additional action. Please Check Toy's request postman.",
                                request.getResultClass()
                        );
                    } else {
                        // Any code outside 200 to 599, for example 1xx or 600, falls through to
                        // INVALID_ARGS.
                        result = NXNetworkUtil.makeErrorResult(
                                NXToyErrorCode.INVALID_ARGS.getCode(),
                                request.getResultClass() + "Unknown error",
                                "Please Check toy's request postman.",
                                request.getResultClass()
                        );
                    }

                    // One localization and log call covers every status branch above. The early
                    // JSON-failure returns localize on their own.
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                    ToyLog.e("Convert Error response to error Result, HttpStatusCode : "+ httpStatusCode +", Error result is : \n "+result.toString());


                }else{
                    // A ServerError without a networkResponse has no status or body to inspect, so
                    // it is reported as INVALID_ARGS.
                    ToyLog.d("Catch Server error, but not returns more detail info. " + volleyError.getMessage());

                    result = NXNetworkUtil.makeErrorResult(
                            NXToyErrorCode.INVALID_ARGS.getCode(),
                            "Server error, but not returns more detail info.",
                            NXToyRequestPostman.class.getSimpleName()+"catch Server error, but not returns more detail info. : " + volleyError.getMessage(),
                            request.getResultClass());
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                }

            } else if( volleyError instanceof  ParseError){
                // Volley raises ParseError when it cannot parse the network response. It maps to
                // PARSE_ERR1, the same code as a malformed error body.
                result = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.PARSE_ERR1.getCode(),
                        "Fail to parsing ErrorResponse.",
                        NXToyRequestPostman.class.getSimpleName()+" fail to parsing ErrorResponse. Volley's response parsingError. : " + volleyError,
                        request.getResultClass());
                ToyLog.e("Fail to parsing ErrorResponse.", "result",result);

                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            }else {
                ToyLog.e("Fail to convert error result. UnknownError.");

                // The catch-all result is returned without localization, unlike the other
                // branches.
                result = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                        "Fail to convert errorResponse ",
                        request.getResultClass()+" fail to convert error result. UnknownError.",
                        request.getResultClass()
                );
            }
        }

        return result;
    }

    /**
     * Returns the named field as an int, or the fallback when the field is absent or JSON null.
     * For example, with {"errorCode":null} and fallback UNKNOWN_ERROR, the result is
     * UNKNOWN_ERROR's code. A present field that is not numeric throws out of Gson's getAsInt.
     */
    private static int jsonIntOr(JsonObject body, String name, int fallback) {
        JsonElement element = body.get(name);
        return (element != null && !element.isJsonNull()) ? element.getAsInt() : fallback;
    }

    /**
     * String counterpart of jsonIntOr: an absent or JSON null field gives an empty string, so
     * error texts are never null.
     */
    private static String jsonStringOr(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return (element != null && !element.isJsonNull()) ? element.getAsString() : "";
    }

    /**
     * Creates a new NXCrypto for each call and decodes the plain bytes with the platform default
     * charset. Exceptions from decrypt propagate to the callers, which turn them into parse error
     * results.
     */
    private String decryptResponse(byte[] response, NXToyCryptoType decryptType, long decryptKey) {
        ToyLog.d("Decrypt response using decrypt npsn key.");

        NXCrypto cryptor = new NXCrypto();
        return new String(cryptor.decrypt(response, decryptType, decryptKey));
    }

    /**
     * Overwrites, in place, whatever array getMessageBody returns with zeros; the length stays the
     * same. Any later getBody call on a wrapper that shares the array then reads only zeros, so
     * this runs only once a request has reached its final outcome.
     */
    private void clearMessageBody(NXToyRequest request){
        if(request != null){
            byte []messageBody = request.getMessageBody();
            if(messageBody != null){
                Arrays.fill(messageBody, (byte) 0);
            }
        }
    }
}
