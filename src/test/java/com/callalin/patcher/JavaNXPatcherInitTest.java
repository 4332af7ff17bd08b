package com.callalin.patcher;

import com.callalin.stubs.PatchApi;

import org.junit.Test;

/** Configure and init (version check, manifest), check build, and the static fallback on a 5xx. */
public class JavaNXPatcherInitTest extends PatcherTestBase {
    @Test
    public void initLoadsTheManifestAndCheckBuildComparesBuildNumbers() throws Exception {
        build(10, 1);
        // No patch is published yet: a resource check reports Latest at version 0.
        patcher.init(app);
        await("init true 0");
        patcher.checkResource(app, null, false);
        await("resource 0 0/0 0 v0 0");

        put("1/default/data/a.txt", "alpha");
        patcher.init(app);
        await("init true 0");
        request("/files/toy/1/manifest.json");
        patcher.checkBuild(app);
        await("build 0 0");

        build(12, 1);
        patcher.init(app);
        await("init true 0");
        patcher.checkBuild(app);
        await("build 2 0");

        // The API server fails: the version comes from the static files.
        build(12, 11);
        server.failNext(PatchApi.HOST + "/version", 503, "{}");
        patcher.init(app);
        await("init true 0");
        request("/static/group.json");
        patcher.checkBuild(app);
        await("build 1 0");

        // A manifest of another patch version loads nothing, and init fails.
        server.failNext(PatchApi.HOST + "/files/toy/1/manifest.json", 200, "{\"patch_version\":2,\"resources\":[]}");
        patcher.init(app);
        await("init false 80101");
    }
}
