/*
 * Logs at four levels and checks that only the info and error entries reach the collector host on
 * the stub server, with the password value masked and the e-mail value absent.
 */
package com.callalin.core.toylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToyLogTest {

    @Test
    public void infoAndErrorReachTheCollectorAtOnceAndLowerLevelsWait() throws Exception {
        StubServer server = StubServer.start();
        ToyLog.dd("develop entry");
        ToyLog.d("debug entry");
        // The arguments after the message are name and value pairs, here for password and user.
        ToyLog.i("info entry", "password", "secret", "user", "player@example.com");
        ToyLog.e("error entry");

        List<String> bodies = new ArrayList<>();
        // Polls every 50 ms for up to 100 rounds, about 5 s, until two collector bodies arrive. It
        // copies the received list first because requests can arrive while it is read.
        for (int i = 0; i < 100 && bodies.size() < 2; i++) {
            Thread.sleep(50);
            bodies.clear();
            for (StubServer.Received received : new ArrayList<>(server.received)) {
                if (received.host.equals("collector.example")) {
                    bodies.add(received.body);
                }
            }
        }
        Thread.sleep(300);
        server.stop();

        assertEquals(2, bodies.size());
        String all = String.join("\n", bodies);
        assertTrue(all.contains("\"message\":\"info entry\"") && all.contains("\"log_type\":\"toy.sdk.aos-debug\""));
        assertTrue(all.contains("\"message\":\"error entry\"") && all.contains("\"log_type\":\"toy.sdk.aos-error\""));
        assertTrue(all.contains("\"password\":\"hidden\""));
        // The debug entry must not have been sent, and the user's e-mail must not appear in any
        // body.
        assertTrue(!all.contains("player@example.com") && !all.contains("debug entry"));
    }
}
