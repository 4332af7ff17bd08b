/*
 * Follows the extra group through checkResource and startDownload while the server's b.txt differs
 * from the manifest, then recovers once the listed content is served again.
 */
package com.callalin.patcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Check resources by group against what is on disk; an unknown group; a file that never matches its hash, whose group stays uninstalled. */
public class JavaNXPatcherResourceTest extends PatcherTestBase {
    @Test
    public void checkResourceCountsWhatIsOnDiskAndAStaleFileFailsAfterItsRetries() throws Exception {
        build(10, 1);
        put("1/default/a.txt", "alpha");
        put("1/extra/b.txt", "bravo!!");
        File installed = new File(FILES, "PUB/Resource/a.txt");
        installed.getParentFile().mkdirs();
        Files.write(installed.toPath(), "alpha".getBytes());
        patcher.init(app);
        await("init true 0");
        patcher.checkResource(app, new String[]{"nope"}, false);
        // An unknown group gives status -1, version -1 and error 80110.
        await("resource -1 0/0 0 v-1 80110");
        patcher.checkResource(app, new String[]{"extra"}, true);
        // a.txt's 5 bytes are already installed; b.txt's 7 make 12, in two files.
        await("resource 1 5/12 2 v1 0");

        // The file host now serves another b.txt than the manifest lists.
        put("1/extra/b.txt", "bravo??");
        patcher.startDownload(app);
        await("complete null v1 80108");
        // The first try and its retries all received the mismatched content, four requests in all.
        assertEquals(4, server.received.stream().filter(r -> r.path.equals("/files/toy/1/b.txt")).count());
        // The invalid b.txt is gone, so the next check and download take it whole.
        patcher.checkResource(app, new String[]{"extra"}, true);
        // Same byte counts as before, but status 3 after the failed download.
        await("resource 3 5/12 2 v1 0");
        patcher.startDownload(app);
        await("complete null v1 80108");
        // Every b.txt request, the first run's included, asked from byte 0, so no bytes of the
        // rejected file were resumed.
        assertTrue(server.received.stream().filter(r -> r.path.equals("/files/toy/1/b.txt")).allMatch(r -> "bytes=0-".equals(r.headers.get("range"))));
        // Committing default, which has nothing to fetch, leaves the failed group uninstalled.
        patcher.checkResource(app, new String[]{"default"}, false);
        await("resource 0 5/5 1 v1 0");
        put("1/extra/b.txt", "bravo!!");
        patcher.checkResource(app, new String[]{"extra"}, false);
        await("resource 1 5/12 2 v1 0");
        patcher.startDownload(app);
        await("complete [a.txt, b.txt] v1 0");
    }
}
