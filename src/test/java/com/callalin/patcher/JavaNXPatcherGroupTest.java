/*
 * Each launch calls init, checkResource and startDownload in order. await consumes the matching
 * callback line before the next call is made.
 */
package com.callalin.patcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A group downloaded alone leaves the other's version installed, so the other still gets its delta; a corrupt delta is fetched whole. */
public class JavaNXPatcherGroupTest extends PatcherTestBase {
    @Test
    public void aGroupDownloadedAloneKeepsTheOthersVersionAndACorruptDeltaIsFetchedWhole() throws Exception {
        build(10, 1);
        put("1/default/a.txt", "alpha");
        put("1/maps/m.txt", "mike");
        patcher.init(app);
        await("init true 0");
        patcher.checkResource(app, new String[]{"maps"}, false);
        // Naming maps alone still counts default: 0 of 9 bytes, alpha's 5 plus mike's 4, in two
        // files.
        await("resource 1 0/9 2 v1 0");
        patcher.startDownload(app);
        await("complete [a.txt, m.txt] v1 0");

        // Patch 2 changes both groups; maps' delta from 1 is corrupt.
        put("2/default/a.txt", "alpha2");
        put("2/maps/m.txt", "mike2");
        put("2/bdiff/1/m.txt.xd3", "corrupt");
        patcher.init(app);
        await("init true 0");
        patcher.checkResource(app, null, false);
        // With no group named, only default's alpha2 is counted: 6 bytes in one file.
        await("resource 1 0/6 1 v2 0");
        patcher.startDownload(app);
        await("complete [a.txt] v2 0");
        // The next launch.
        patcher.init(app);
        await("init true 0");
        patcher.checkResource(app, new String[]{"maps"}, false);
        // 13 is alpha2's 6 installed bytes plus the 7-byte corrupt delta, which is fetched before
        // the whole m.txt.
        await("resource 1 6/13 2 v2 0");
        patcher.startDownload(app);
        await("complete [a.txt, m.txt] v2 0");
        request("/files/toy/2/from1/m.txt.xd3");
        assertEquals("mike2", new String(Files.readAllBytes(new File(FILES, "PUB/Resource/m.txt").toPath())));
    }
}
