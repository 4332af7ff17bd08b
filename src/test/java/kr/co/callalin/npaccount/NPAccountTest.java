/*
 * Checks that the service id given to the first NPAccount.getInstance call is kept by the shared
 * account and is later sent as svcID. The check looks inside the npparams header of a
 * createNPToken request that the StubServer recorded.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.stubs.StubServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kr.co.callalin.android.sns.ServerTest;

public class NPAccountTest extends ServerTest {
    @Test
    public void serviceIdGivenToGetInstanceIsTheSvcIDOfLaterRequests() throws Exception {
        NPAccount account = NPAccount.getInstance(null, "svc-77");
        // getInstance without a service id returns the very same object, so the earlier id is not
        // lost.
        assertSame(account, NPAccount.getInstance(null));

        post(new NXToyCreateNPTokenRequest());
        // Filtering on the exact path keeps any other requests the server received out of the
        // check, and get(0) is the first createNPToken call.
        List<StubServer.Received> sent = server.received.stream()
                .filter(r -> r.path.equals("/sdk/createNPToken.nx")).collect(Collectors.toList());
        assertTrue(sent.get(0).headers.get("npparams").contains("\"svcID\":\"svc-77\""));
    }
}
