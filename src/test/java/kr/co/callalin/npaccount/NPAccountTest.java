package kr.co.callalin.npaccount;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.stubs.StubServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPAccountTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serviceIdGivenToGetInstanceIsTheSvcIDOfLaterRequests() throws Exception {
        NPAccount account = NPAccount.getInstance(null, "svc-77");
        assertSame(account, NPAccount.getInstance(null));

        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(new NXToyCreateNPTokenRequest(), answer::set);
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<StubServer.Received> sent = server.received.stream()
                .filter(r -> r.path.equals("/sdk/createNPToken.nx")).collect(Collectors.toList());
        assertTrue(sent.get(0).headers.get("npparams").contains("\"svcID\":\"svc-77\""));
    }
}
