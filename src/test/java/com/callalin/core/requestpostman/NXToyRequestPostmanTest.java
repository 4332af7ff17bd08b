/*
 * Sends NXToyCreateNPTokenRequest to the stub server from the ServerTest base. It checks the
 * NXToyResult the postman returns when the server answers with an error, answers with an
 * expired-token code, or does not answer at all.
 */
package com.callalin.core.requestpostman;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import org.junit.Before;
import org.junit.Test;

import kr.co.callalin.android.sns.ServerTest;

/**
 * How the postman reports a server's failures to its caller.
 */
public class NXToyRequestPostmanTest extends ServerTest {
    private static final String TOKEN_PATH = "/sdk/createNPToken.nx";

    @Before
    public void setUp() {
        // Each test starts with npsn 5 in the session.
        NXToySessionManager.getInstance().getSession().setNpsn(5L);
    }

    @Test
    public void serverErrorsBecomeResults() throws Exception {
        // failNext answers the next request to the path with the given status and body; the body's
        // errorCode and errorText reach the result.
        server.failNext(TOKEN_PATH, 400, "{\"errorCode\":30001,\"errorText\":\"Not valid.\",\"errorDetail\":\"npsn 5\"}");
        NXToyResult result = post(new NXToyCreateNPTokenRequest());
        assertEquals(30001, result.errorCode);
        assertEquals("Not valid.", result.errorText);

        server.failNext(TOKEN_PATH, 503, "{}");
        // A 503 whose body has no errorCode maps to TOYSERVER_INTERNAL_SERVER_ERROR.
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), post(new NXToyCreateNPTokenRequest()).errorCode);
    }

    @Test
    public void serverErrorWithoutItsTextsStillBecomesAResult() throws Exception {
        server.failNext(TOKEN_PATH, 400, "{\"errorCode\":30001}");
        assertEquals(30001, post(new NXToyCreateNPTokenRequest()).errorCode);
    }

    @Test
    public void unreachableServerIsANetworkFailureWithAReadableText() throws Exception {
        // With the server stopped, the result is NETWORK_CONNECTION_LOST with a fixed English
        // text.
        server.stop();
        NXToyResult result = post(new NXToyCreateNPTokenRequest());
        assertEquals(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), result.errorCode);
        assertEquals("Please check your network connection and try again.", result.errorText);
    }

    @Test
    public void expiredAnswerToTheTokenRequestEndsTheRefresh() throws Exception {
        server.failNext(TOKEN_PATH, 200, "{\"errorCode\":" + NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode() + "}");
        NXToyResult result = post(new NXToyCreateNPTokenRequest());
        assertEquals(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(), result.errorCode);
        // Only one request reaches the token path: an expired answer to the token request itself
        // is returned, not followed by another token request.
        assertEquals(1, server.received.stream().filter(r -> r.path.equals(TOKEN_PATH)).count());
    }
}
