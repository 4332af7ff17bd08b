/*
 * Runs the older flow of checkVersion, startDownload and verifyResource, then the static NXPatcher
 * file lookup and removeAllPatch.
 */
package com.callalin.patcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.callalin.pub.bar.NXPatcher;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The legacy check-version and verify-resource calls, then file lookup and the wipe. */
public class JavaNXPatcherLegacyTest extends PatcherTestBase {
    @Test
    public void checkVersionDownloadAndVerifyThenLookupAndWipe() throws Exception {
        build(10, 1);
        put("1/default/a.txt", "alpha");
        patcher.checkVersion(app);
        // Build status 0 and patch status 1, with 0 of alpha's 5 bytes present; after the download
        // verification reports 0 and 5/5.
        await("version 0 1 0/5");
        patcher.startDownload(app);
        await("legacyComplete [a.txt]");
        patcher.verifyResource(app);
        await("version 0 0 5/5");

        assertEquals("alpha", new String(Files.readAllBytes(Paths.get(NXPatcher.getFilePath(app, "a.txt")))));
        NXPatcher.removeAllPatch(app);
        assertNull(NXPatcher.getFilePath(app, "a.txt"));
    }
}
