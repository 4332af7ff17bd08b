package com.callalin.patcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.callalin.pub.bar.NXPatcher;
import com.callalin.pub.bar.NXPatcherDownloadService;
import com.callalin.stubs.PatchApi;
import com.callalin.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * JavaNXPatcher as a native engine calls it, against the stand-in patch server. The engine's side,
 * the native callbacks, is a Robolectric shadow that writes each callback down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JavaNXPatcherTest.ShadowJavaNXPatcher.class)
public class JavaNXPatcherTest {
    private static final File FILES = new File("target/patcher-test/files");
    private static final File DATA = new File("target/patcher-test/server");

    @Implements(JavaNXPatcher.class)
    public static class ShadowJavaNXPatcher {
        static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void nativePatcherInitResult(boolean isSuccess, int errorCode, String errorMessage) {
            calls.add("init " + isSuccess + " " + errorCode);
        }

        @Implementation
        protected static void nativeCheckBuildResult(int buildStatus, int errorCode, String errorMessage) {
            calls.add("build " + buildStatus + " " + errorCode);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final JavaNXPatcher patcher = new JavaNXPatcher();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ShadowJavaNXPatcher.calls.clear();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 10;
        patcher.setConfig(false, "toy", true, "", "", FILES.getPath(), false, "", "", 0, 1f);
        NXPatcher.removeAllPatch(app);
        deleteRecursively(DATA);
        PatchApi.root = DATA;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoadsTheManifestAndCheckBuildComparesBuildNumbers() throws Exception {
        build(10, 1);
        put("1/default/data/a.txt", "alpha");
        patcher.init(app);
        await("init true 0");
        patcher.checkBuild(app);
        await("build 0 0");
        build(12, 1);
        patcher.init(app);
        await("init true 0");
        patcher.checkBuild(app);
        await("build 2 0");
    }

    private void build(int latest, int min) throws Exception {
        put("build.json", "{\"latest_build_version\":\"1." + latest + "\",\"latest_build_number\":\"" + latest
                + "\",\"min_build_version\":\"1." + min + "\",\"min_build_number\":\"" + min + "\"}");
    }

    private void put(String path, String content) throws Exception {
        File file = new File(new File(DATA, "toy"), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void await(String call) throws InterruptedException {
        for (int i = 0; i < 300 && !ShadowJavaNXPatcher.calls.contains(call); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(call + " not in " + ShadowJavaNXPatcher.calls, ShadowJavaNXPatcher.calls.remove(call));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
