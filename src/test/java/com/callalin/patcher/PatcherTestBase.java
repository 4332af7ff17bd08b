/*
 * Shared fixture for the patcher tests. Each test starts from a reset callback log, version code,
 * patcher config and directories. Helpers write build.json and patch files into DATA under toy.
 * Each JavaNXPatcher callback becomes one short text line in ShadowJavaNXPatcher.calls, and await
 * polls until a given line appears and consumes it.
 */
package com.callalin.patcher;

import static org.junit.Assert.assertArrayEquals;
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

import org.junit.Before;
import org.robolectric.Robolectric;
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
import java.util.Random;
import java.util.TreeSet;

import kr.co.callalin.android.sns.ServerTest;

/**
 * JavaNXPatcher as a native engine calls it, against the stand-in patch server. The engine's side,
 * the native callbacks, is a Robolectric shadow that writes each callback down. The patcher's
 * background threads are static, as on a device, and Robolectric ends them with each test, so
 * each test class holds one test (surefire runs every class in its own JVM).
 */
@Config(shadows = PatcherTestBase.ShadowJavaNXPatcher.class)
public abstract class PatcherTestBase extends ServerTest {
    /**
     * FILES is the storage root passed to setConfig; DATA is the tree PatchApi serves from.
     */
    static final File FILES = new File("target/patcher-test/files");
    static final File DATA = new File("target/patcher-test/server");

    @Implements(JavaNXPatcher.class)
    public static class ShadowJavaNXPatcher {
        /**
         * Synchronized because callbacks arrive on the patcher's threads while the test thread
         * reads and removes entries.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void nativePatcherInitResult(boolean isSuccess, int errorCode, String errorMessage) {
            calls.add("init " + isSuccess + " " + errorCode);
        }

        @Implementation
        protected static void nativeCheckBuildResult(int buildStatus, int errorCode, String errorMessage) {
            calls.add("build " + buildStatus + " " + errorCode);
        }

        @Implementation
        protected static void nativeCheckResourceResult(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount, int patchStatus, String[] groupNames, int[] groupValues, int targetPatchVersion, int errorCode, String errorMessage) {
            // Keeps only patch status, downloaded/total bytes, file count, target version and
            // error code, in that order.
            calls.add("resource " + patchStatus + " " + totalDownloadedBytes + "/" + totalBytes + " " + totalFileCount + " v" + targetPatchVersion + " " + errorCode);
        }

        @Implementation
        protected static void nativeCheckVersionOnResult(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount, int buildStatus, int patchStatus) {
            calls.add("version " + buildStatus + " " + patchStatus + " " + totalDownloadedBytes + "/" + totalBytes);
        }

        @Implementation
        protected static void nativeDownloadOnComplete(String[] names, String[] paths) {
            calls.add("legacyComplete " + Arrays.toString(names));
        }

        @Implementation
        protected static void nativeNewOnComplete(String[] names, String[] paths, int version, int errorCode, String errorMessage) {
            // Names are sorted through a TreeSet so the line does not depend on completion order;
            // null names print as null.
            calls.add("complete " + (names == null ? null : new TreeSet<>(Arrays.asList(names))) + " v" + version + " " + errorCode);
        }

        @Implementation
        protected static void nativeNewOnFileDownloaded(String name, String path) {
            calls.add("file " + name);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final JavaNXPatcher patcher = new JavaNXPatcher();
    private ServiceController<NXPatcherDownloadService> service;

    @Before
    public void setUp() throws Exception {
        ShadowJavaNXPatcher.calls.clear();
        // 10 is the installed build that build.json's latest and min numbers are compared against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 10;
        patcher.setConfig(false, "toy", true, "", "", FILES.getPath(), false, "", "", 0, 1f);
        // Clears anything installed by a previous test before the server data is wiped and
        // PatchApi pointed at DATA again.
        NXPatcher.removeAllPatch(app);
        deleteRecursively(DATA);
        PatchApi.root = DATA;
    }

    StubServer.Received request(String path) {
        // Returns the newest request to the exact path; orElseThrow fails the test when there was
        // none.
        return server.received.stream().filter(r -> r.path.equals(path)).reduce((first, last) -> last).orElseThrow();
    }

    static String file(String path) {
        return new File(new File(DATA, "toy"), path).getPath();
    }

    static byte[] bytes(long seed, int size) {
        byte[] bytes = new byte[size];
        // Seeded, so the content is the same on every run.
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    void build(int latest, int min) throws Exception {
        // For example, build(12, 11) writes latest 1.12 with number 12 and min 1.11 with number
        // 11, all as strings.
        put("build.json", "{\"latest_build_version\":\"1." + latest + "\",\"latest_build_number\":\"" + latest
                + "\",\"min_build_version\":\"1." + min + "\",\"min_build_number\":\"" + min + "\"}");
    }

    void put(String path, String content) throws Exception {
        put(path, content.getBytes(StandardCharsets.UTF_8));
    }

    void put(String path, byte[] content) throws Exception {
        File file = new File(new File(DATA, "toy"), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    void await(String call) throws InterruptedException {
        // Polls up to 300 times at 20 ms, about six seconds, pumping the main looper and the
        // download service each time.
        for (int i = 0; i < 300 && !ShadowJavaNXPatcher.calls.contains(call); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            runService();
        }
        // Removing the line lets a test await the same text again, as the repeated init true 0
        // waits do; on failure the message lists what did arrive.
        assertTrue(call + " not in " + ShadowJavaNXPatcher.calls, ShadowJavaNXPatcher.calls.remove(call));
    }

    /**
     * Robolectric records started and bound services but runs none: this runs the download
     * service as the system would, one instance until it stops itself. A bind records its intent
     * next to the start's, so an intent equal to the one before it is not started twice.
     */
    void runService() {
        // A service is built only at first use or after the last one stopped itself, and its
        // binder is registered so that binds reach this instance.
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            service = Robolectric.buildService(NXPatcherDownloadService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, NXPatcherDownloadService.class), service.get().onBind(null));
        }
        Intent previous = null;
        // Drains every recorded start; previous advances each time, so only back-to-back equal
        // intents are collapsed.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; previous = intent) {
            if (!intent.filterEquals(previous)) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for a plain file or a missing path, so the recursion ends there and
        // delete removes the file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
