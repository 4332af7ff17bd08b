package com.callalin.core.requestpostman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the postman reports a server's failures to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {
    private static final String TOKEN_PATH = "/sdk/createNPToken.nx";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        NXToySessionManager.getInstance().getSession().setNpsn(5L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static NXToyResult post(NXToyRequest request) throws InterruptedException {
        final NXToyResult[] result = new NXToyResult[1];
        NXToyRequestPostman.getInstance().postRequest(request, r -> result[0] = r);
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void serverErrorsBecomeResults() throws Exception {
        server.failNext(TOKEN_PATH, 400, "{\"errorCode\":30001,\"errorText\":\"Not valid.\",\"errorDetail\":\"npsn 5\"}");
        NXToyResult result = post(new NXToyCreateNPTokenRequest());
        assertEquals(30001, result.errorCode);
        assertEquals("Not valid.", result.errorText);

        server.failNext(TOKEN_PATH, 503, "{}");
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), post(new NXToyCreateNPTokenRequest()).errorCode);
    }

    @Test
    public void unreachableServerIsANetworkFailureWithAReadableText() throws Exception {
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
        assertEquals(1, server.received.stream().filter(r -> r.path.equals(TOKEN_PATH)).count());
    }
}
