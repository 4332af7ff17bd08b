/*
 * Posts NXToySignInRequest through ServerTest.post to the StubServer and checks both the parsed
 * result and the request as the server received it. guestSignIn reads its uuid values from the
 * common preference controller, so the test can compare the sent body against the same source.
 * sdkRequests keeps only paths under /sdk/, so the order checks ignore other traffic. One test
 * makes the first sign-in fail with the expired-token error and follows the token refresh and the
 * retry.
 */
package kr.co.callalin.npaccount.auth.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.stubs.StubServer;
import com.google.gson.JsonObject;

import java.util.stream.Collectors;

import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NXToySignInRequestTest extends ServerTest {
    /** The platform requests; the analytics start's own requests may come in beside them. */
    private java.util.List<StubServer.Received> sdkRequests() {
        return server.received.stream().filter(r -> r.path.startsWith("/sdk/")).collect(Collectors.toList());
    }

    private static NXToySignInRequest guestSignIn() {
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        return new NXToySignInRequest("0", null, null, pref.getUUID(), pref.getUUID2(),
                NXToyLoginType.LoginTypeGuest.getValue(), new NXToySignInRequestOptionalBody(RuntimeEnvironment.getApplication(), null, null));
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheRequestSentAgain() throws Exception {
        NXToySessionManager.getInstance().getSession().setNpsn(7L);
        // failNext affects only the next signIn.nx call: it answers HTTP 200 with the
        // expired-token code in the body, so the resent sign-in gets a normal reply.
        server.failNext("/sdk/signIn.nx", 200, "{\"errorCode\":" + NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode() + "}");

        NXToyResult result = post(guestSignIn());

        assertEquals(0, result.errorCode);
        // Exactly three SDK requests must appear, in this order: the failed sign-in, one
        // createNPToken and the resent sign-in; any second refresh would add entries.
        assertEquals("[/sdk/signIn.nx, /sdk/createNPToken.nx, /sdk/signIn.nx]", sdkRequests().stream().map(r -> r.path).collect(Collectors.toList()).toString());
        // The resent request carries the new token, which the session keeps.
        String newToken = NXToySessionManager.getInstance().getSession().getNptoken();
        assertTrue(sdkRequests().get(2).headers.get("npparams").contains("\"npToken\":\"" + newToken + "\""));
    }

    @Test
    public void guestSignInReachesTheServerAndComesBackAsLoginResult() throws Exception {
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        int guest = NXToyLoginType.LoginTypeGuest.getValue();
        NXToySignInRequest request = guestSignIn();

        NXToyLoginResult result = (NXToyLoginResult) post(request);
        assertNotNull(result);
        assertEquals(result.errorText, 0, result.errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), result.requestTag);
        // For a new guest the StubServer gives a positive npSN, a non-empty token and isNewUser 1.
        assertTrue(result.result.npSN > 0);
        assertFalse(result.result.npToken.isEmpty());
        assertEquals(1, result.result.isNewUser);

        // The first /sdk/ request is the sign-in itself, and its body is parsed as JSON to compare
        // what the client sent.
        JsonObject body = sdkRequests().get(0).json();
        assertEquals(pref.getUUID(), body.get("uuid").getAsString());
        assertEquals(guest, body.get("memType").getAsInt());
        assertFalse(body.has("userID"));
    }
}
