/*
 * Takes two patches through JavaNXPatcher against files written into the server's data directory.
 * In the first, half of b.bin is already in Temp and is resumed with a Range header before both
 * files are committed into Resource. In the second, a.bin has an xdelta3 delta from patch 1, so
 * only the delta is fetched and the run ends with a succeed report.
 */
package com.callalin.patcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Download: resumed with Range, a delta applied, committed into Resource and reported. */
public class JavaNXPatcherDownloadTest extends PatcherTestBase {
    @Test
    public void downloadResumesWithRangeThenAppliesADeltaAndCommitsIntoResource() throws Exception {
        build(10, 1);
        byte[] a1 = bytes(1, 3000);
        byte[] b = bytes(2, 2000);
        put("1/default/data/a.bin", a1);
        put("1/default/data/b.bin", b);
        // Half of b.bin is on disk from an earlier run.
        File partial = new File(FILES, "PUB/Temp/default/data/b.bin");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), Arrays.copyOf(b, 1000));
        patcher.init(app);
        await("init true 0");
        patcher.checkResource(app, null, false);
        // 1000 of 5000 bytes, the partial b.bin, are already present, across two files for target
        // version 1.
        await("resource 1 1000/5000 2 v1 0");
        patcher.startDownload(app);
        await("complete [data/a.bin, data/b.bin] v1 0");
        assertTrue(ShadowJavaNXPatcher.calls.contains("file data/b.bin"));
        assertEquals("bytes=1000-", request("/files/toy/1/data/b.bin").headers.get("range"));
        assertArrayEquals(b, Files.readAllBytes(new File(FILES, "PUB/Resource/data/b.bin").toPath()));

        // Patch 2 changes a.bin; the device, on patch 1, fetches only the delta from 1.
        byte[] a2 = Arrays.copyOf(a1, 3100);
        a2[5] = 7;
        put("2/default/data/a.bin", a2);
        put("2/default/data/b.bin", b);
        // The delta sits under bdiff/1 in patch 2's tree; the patcher requests it as from1.
        File delta = new File(DATA, "toy/2/bdiff/1/data/a.bin.xd3");
        delta.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder("xdelta3", "-e", "-f", "-s", file("1/default/data/a.bin"), file("2/default/data/a.bin"), delta.getPath())
                .start().waitFor());
        patcher.init(app);
        await("init true 0");
        patcher.checkResource(app, null, false);
        // b.bin is unchanged and installed, so its 2000 bytes count as downloaded and a.bin adds
        // only the delta's length to the total.
        await("resource 1 2000/" + (2000 + delta.length()) + " 2 v2 0");
        patcher.startDownload(app);
        await("complete [data/a.bin, data/b.bin] v2 0");
        assertArrayEquals(a2, Files.readAllBytes(new File(FILES, "PUB/Resource/data/a.bin").toPath()));
        request("/files/toy/2/from1/data/a.bin.xd3");
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/report") && r.body.contains("\"succeed\"")));
    }
}
