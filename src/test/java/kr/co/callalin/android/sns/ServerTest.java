/*
 * Base for Robolectric tests that talk to a StubServer, started fresh before each test and stopped
 * after it. Subclasses can have a listener store its answer in result and collect it with await.
 * They can also send a request through NXToyRequestPostman with post and wait for its reply.
 */
package kr.co.callalin.android.sns;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.stubs.StubServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Test side: a test against the stand-in server, started afresh for each test, and the result
 * its listeners hand over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;
    /**
     * Written by subclasses' listeners and read by await.
     */
    protected NXToyResult result;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The result a listener set, once there; taken, so the next call waits for the next. */
    protected NXToyResult await() throws InterruptedException {
        // Resets the field after reading it, so the next await waits for a new result instead of
        // returning the old one.
        NXToyResult got = Screens.await(() -> result);
        result = null;
        return got;
    }

    /** Posts the request and waits for its answer. */
    protected static NXToyResult post(NXToyRequest request) throws InterruptedException {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        // The postman hands its answer to the listener, which holds it until the bounded wait
        // picks it up; a missing answer fails the assertion.
        NXToyRequestPostman.getInstance().postRequest(request, answer::set);
        return Screens.await(answer::get);
    }
}
