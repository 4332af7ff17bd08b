/*
 * Holds the server's first reply for b.bin on a latch and stops the download while it waits. The
 * latch is then released so half of b.bin lands in Temp, and the download is resumed. The route
 * answers a range from 0 with 1000 bytes and 200, and any later start with the rest and 206.
 */
package com.callalin.patcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.callalin.stubs.PatchApi;
import com.callalin.stubs.StubServer.Answer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** A download stopped while a file is on its way, then resumed from where that file stopped. */
public class JavaNXPatcherStopTest extends PatcherTestBase {
    @Test
    public void stopEndsTheDownloadAndResumeFetchesTheRestWithRange() throws Exception {
        build(10, 1);
        byte[] b = bytes(3, 2000);
        put("1/default/data/a.bin", bytes(4, 1000));
        put("1/default/data/b.bin", b);
        patcher.init(app);
        await("init true 0");
        // b.bin's host answers the first request only when the test lets it, with half the file.
        CountDownLatch answer = new CountDownLatch(1);
        server.route(PatchApi.HOST + "/files/toy/1/data/b.bin", r -> {
            // Takes the offset from a header such as bytes=1000-, giving 1000.
            int from = Integer.parseInt(r.headers.get("range").replaceAll("bytes=(\\d+)-", "$1"));
            if (from == 0) {
                await(answer);
                return Answer.raw(200, Arrays.copyOf(b, 1000));
            }
            return Answer.raw(206, Arrays.copyOfRange(b, from, b.length));
        });
        patcher.checkResource(app, null, false);
        await("resource 1 0/3000 2 v1 0");
        patcher.startDownload(app);
        // Pumps the main looper and the download service until b.bin has been requested, for up to
        // about six seconds.
        for (int i = 0; i < 300 && server.received.stream().noneMatch(r -> r.path.endsWith("b.bin")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            runService();
        }
        patcher.stopDownload(app);
        await("complete null v1 80006");

        answer.countDown();
        File partial = new File(FILES, "PUB/Temp/default/data/b.bin");
        // Waits up to about six seconds for the released reply to be written, so resume finds 1000
        // bytes to continue from.
        for (int i = 0; i < 300 && partial.length() < 1000; i++) {
            Thread.sleep(20);
        }
        patcher.resumeDownload(app);
        await("complete [data/a.bin, data/b.bin] v1 0");
        assertEquals("bytes=1000-", request("/files/toy/1/data/b.bin").headers.get("range"));
        assertArrayEquals(b, Files.readAllBytes(new File(FILES, "PUB/Resource/data/b.bin").toPath()));
    }

    private static void await(CountDownLatch latch) {
        try {
            // The boolean result is ignored: after ten seconds the route answers anyway.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
