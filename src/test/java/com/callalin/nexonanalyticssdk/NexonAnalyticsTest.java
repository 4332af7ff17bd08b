/*
 * Exercises NXLog end to end. Logging calls are queued onto a handler thread, stored as rows in
 * NxDatabase, and posted as JSON arrays to /client.all by NxLogSendWorker, whose run() sends and
 * deletes rows before it returns. The server lives for the whole class, and before each test the
 * rows left by the application start are sent and the recorded requests cleared. Each test
 * therefore enqueues, drains the loopers, runs the sender and then reads only its own batches.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.stubs.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.callalin.npaccount.stats.NXLog;

/**
 * Logs from NXLog (started by the manifest's Application) to the stand-in collector. The server
 * is up before the Application starts, so the start's time sync and config reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class NexonAnalyticsTest {
    private static StubServer server;
    /**
     * Static, so the wait for the start's snapshot happens only before the first test and later
     * tests skip the loop.
     */
    private static boolean snapshotSent;
    private final NXLog log = NXLog.getInstance();
    /**
     * Runs on the test thread, so each run() has finished posting before the assertions that
     * follow it.
     */
    private final NxLogSendWorker sender = new NxLogSendWorker();
    private NxDatabase database;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Sends what the start stored; the first time, until the system snapshot that the start
     * schedules at once (after the config, on the same thread) is out, so no row comes in later.
     */
    @Before
    public void sendLeftovers() throws Exception {
        // Draining first puts rows still queued on the handler thread into the database before the
        // sender reads it.
        drain();
        database = NxDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Polls up to 250 times at 20 ms, about five seconds, sending each time until an
        // NXLog_SystemSnapshotM log has reached the server.
        for (int i = 0; i < 250 && !snapshotSent; i++) {
            Thread.sleep(20);
            sender.run();
            snapshotSent = !sent("NXLog_SystemSnapshotM").isEmpty();
        }
        assertTrue(snapshotSent);
        // One more send takes any row stored after the snapshot's batch, then the record is
        // cleared so tests count only their own requests.
        sender.run();
        server.received.clear();
    }

    /** Runs every looper, the analytics handler thread's too, until idle. */
    private static void drain() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /** The posted batches of logs, in order. */
    private static List<List<JsonObject>> batches() {
        List<List<JsonObject>> batches = new ArrayList<>();
        // Iterates a copy, so a request recorded meanwhile cannot disturb the loop.
        for (StubServer.Received request : new ArrayList<>(server.received)) {
            if (!request.path.equals("/client.all")) continue;
            List<JsonObject> batch = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(request.body).getAsJsonArray()) batch.add(e.getAsJsonObject());
            batches.add(batch);
        }
        return batches;
    }

    private static List<JsonObject> sent(String type) {
        List<JsonObject> logs = new ArrayList<>();
        for (List<JsonObject> batch : batches()) {
            // Each log carries its type in a type field and its payload under a key of the same
            // name, which the tests read with getAsJsonObject.
            for (JsonObject log : batch) if (log.get("type").getAsString().equals(type)) logs.add(log);
        }
        return logs;
    }

    @Test
    public void storedLogsGoOutInBatchesAndSentRowsAreDeleted() throws Exception {
        assertTrue(log.sendFunnel("tutorial", "{\"step\":1}"));
        assertTrue(log.sendFunnel("tutorial", "{\"step\":2}"));
        assertTrue(log.enqueueStageLog(3, "boss"));
        assertTrue(log.enqueueErrorLog(500, "oops"));
        assertTrue(log.enqueueLog("Purchase", "{\"item\":\"sword\"}"));
        assertTrue(log.enqueueLogOnlyOnce("FirstRun", "{\"n\":1}"));
        assertTrue(log.enqueueLogOnlyOnce("FirstRun", "{\"n\":2}"));
        assertFalse(log.enqueueLog("Purchase", "not json"));
        drain();
        // Five rows: the two tutorial funnel calls and the two FirstRun calls store one each, as
        // the sent counts of 1 show, plus the stage, error and Purchase logs; the non-JSON
        // Purchase is refused.
        assertEquals(5, database.getLogCount());

        sender.setSendLimitCount(2);
        sender.run();
        // With at most 2 rows per post, one run() keeps posting until the table is empty: 5 rows
        // go out as 2, 2 and 1, three batches.
        assertEquals(3, batches().size());
        assertEquals(0, database.getLogCount());
        // Step 1 is the funnel row that was kept, so the repeated call is the one dropped; the
        // number is read back as a double.
        assertEquals(1.0, sent("NXLog_FunnelM").get(0).getAsJsonObject("NXLog_FunnelM").get("step").getAsDouble(), 0);
        assertEquals(1, sent("NXLog_FunnelM").size());
        assertEquals(3, sent("NXLog_StageM").get(0).getAsJsonObject("NXLog_StageM").get("stagecode").getAsInt());
        assertEquals("oops", sent("NXLog_ErrorM").get(0).getAsJsonObject("NXLog_ErrorM").get("comment").getAsString());
        assertEquals("sword", sent("Purchase").get(0).getAsJsonObject("Purchase").get("item").getAsString());
        assertEquals(1, sent("FirstRun").size());

        // The start used the config's analytics service id and region host.
        JsonObject header = sent("Purchase").get(0);
        assertEquals("101", header.get("serviceid").getAsString());
        assertEquals("true", header.get("timesync").getAsString());
    }

    @Test
    public void userAndExtraInfoGoIntoLaterLogs() throws Exception {
        assertTrue(log.enqueueLog("Before", "{}"));
        // User and extra info reach only logs enqueued after them: Before lacks guild and
        // accountno, After has both.
        assertTrue(log.setUserExtraInfo("guild", "red"));
        log.setUserInfo("account-7", "session-7");
        assertTrue(log.enqueueLog("After", "{}"));
        drain();
        sender.run();

        JsonObject before = sent("Before").get(0);
        JsonObject after = sent("After").get(0);
        assertNull(before.get("guild"));
        assertNull(before.get("accountno"));
        assertEquals("red", after.get("guild").getAsString());
        assertEquals("account-7", after.get("accountno").getAsString());
        assertEquals("session-7", after.get("usersessionid").getAsString());
    }

    @Test
    public void devLogLevelFiltersDevLogs() throws Exception {
        // Level 3 refuses a level-2 dev log and passes a level-3 one; the level is reset to 0
        // afterwards so later tests are not filtered.
        assertTrue(log.setNexonAnalyticsDevLogLevel(3));
        assertFalse(log.sendDevLog(2, "hidden"));
        assertTrue(log.sendDevLog(3, "shown"));
        log.setNexonAnalyticsDevLogLevel(0);
        drain();
        sender.run();

        List<JsonObject> dev = sent("NXLog_DevM");
        assertEquals(1, dev.size());
        assertEquals("shown", dev.get(0).getAsJsonObject("NXLog_DevM").get("message").getAsString());
    }

    @Test
    public void failedSendKeepsTheRowsForTheNextTry() throws Exception {
        assertTrue(log.enqueueStageLog(7, "retry"));
        drain();
        server.failNext("/client.all", 503, "{}");
        sender.setRetryDelayTime(0);
        sender.run();
        assertEquals(1, database.getLogCount());

        sender.run();
        assertEquals(0, database.getLogCount());
        // The failed 503 post was recorded as well, so there are two batches and the stage log is
        // read from the second.
        assertEquals(2, batches().size());
        assertEquals(7, sent("NXLog_StageM").get(1).getAsJsonObject("NXLog_StageM").get("stagecode").getAsInt());
    }

    @Test
    public void atTheStorageLimitTheBatchStillGoesOutAndAboveItTheOldestAreDropped() throws Exception {
        for (int i = 1; i <= 3; i++) assertTrue(log.enqueueStageLog(i, null));
        drain();
        // A limit equal to the 3 stored rows still lets all three go out.
        database.setStorageLimitCount(3);
        sender.run();
        assertEquals(3, sent("NXLog_StageM").size());

        for (int i = 4; i <= 6; i++) assertTrue(log.enqueueStageLog(i, null));
        drain();
        // With 3 rows stored and a limit of 2, stage 4, the oldest, is dropped: 3 + 2 = 5 stage
        // logs in all, the fourth being stagecode 5.
        database.setStorageLimitCount(2);
        sender.run();
        database.setStorageLimitCount(1000);
        List<JsonObject> stages = sent("NXLog_StageM");
        assertEquals(5, stages.size());
        assertEquals(5, stages.get(3).getAsJsonObject("NXLog_StageM").get("stagecode").getAsInt());
    }

    @Test
    public void aLogIsStoredUnderALocaleWithItsOwnDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // Only the insert runs under fa, whose default number format uses non-ASCII digits;
        // finally restores the locale even if the insert throws.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        try {
            database.insertLog("{}", 1, 5, "Digits", false);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(1, database.getLogCount());
        // Removes the row again so it is not sent with another test's logs.
        database.deleteLog(database.getLogToDelete(1));
    }

    @Test
    public void storedExceptionRecordsWithNonAsciiTextReadBack() {
        NxExceptionFileManager files = new NxExceptionFileManager(RuntimeEnvironment.getApplication());
        // Deleting first makes records.get(0) this write, not one left in the file.
        files.deleteFile();
        // The message is non-ASCII text written as escapes, so the check covers the file's
        // encoding on both write and read.
        files.writeFile("{\"message\":\"\uc624\ub958\"}");
        List<Map<String, Object>> records = files.readFile();
        files.deleteFile();
        assertEquals("\uc624\ub958", records.get(0).get("message"));
    }
}
