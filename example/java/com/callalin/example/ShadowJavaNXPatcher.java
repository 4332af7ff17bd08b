/*
 * Routes JavaNXPatcher's native callbacks to ExampleConsole.delivered. Robolectric runs each
 * @Implementation in place of the native method with the same name and parameter types, because
 * ExampleConsole lists this class in its @Config shadows. Each method passes the callback's own
 * name and its arguments unchanged, in declared order, so one printed line shows exactly what the
 * engine receives. A new native callback needs a method here with the same signature before its
 * calls are printed this way.
 */
package com.callalin.example;

import com.callalin.patcher.JavaNXPatcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of JavaNXPatcher: its native callbacks, printed as the engine receives them. */
@Implements(JavaNXPatcher.class)
public class ShadowJavaNXPatcher {

    @Implementation
    protected static void nativePatcherInitResult(boolean isSuccess, int errorCode, String errorMessage) {
        // Primitives are boxed into the varargs and shown as plain values, so (true, 0, "ok")
        // prints < nativePatcherInitResult(true, 0, "ok"); a null message shows as null.
        ExampleConsole.delivered("nativePatcherInitResult", isSuccess, errorCode, errorMessage);
    }

    @Implementation
    protected static void nativeCheckBuildResult(int buildStatus, int errorCode, String errorMessage) {
        ExampleConsole.delivered("nativeCheckBuildResult", buildStatus, errorCode, errorMessage);
    }

    @Implementation
    protected static void nativeCheckResourceProgress(int verifiedCount, int totalCount) {
        ExampleConsole.delivered("nativeCheckResourceProgress", verifiedCount, totalCount);
    }

    @Implementation
    protected static void nativeCheckResourceResult(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount, int patchStatus, String[] groupNames, int[] groupValues, int targetPatchVersion, int errorCode, String errorMessage) {
        // All fourteen values are passed in order; groupNames and groupValues print as two
        // separate bracketed lists, e.g. ["a", "b"] and [1, 2], and a null array prints as null.
        ExampleConsole.delivered("nativeCheckResourceResult", totalBytes, totalDownloadedBytes, totalFileCount, totalDownloadedFileCount, currentBytes, currentDownloadedBytes, currentFileCount, currentDownloadedFileCount, patchStatus, groupNames, groupValues, targetPatchVersion, errorCode, errorMessage);
    }

    @Implementation
    protected static void nativeCheckVersionOnError(int errorCode, String errorMessage) {
        ExampleConsole.delivered("nativeCheckVersionOnError", errorCode, errorMessage);
    }

    @Implementation
    protected static void nativeCheckVersionOnProgress(int verifiedCount, int totalCount) {
        ExampleConsole.delivered("nativeCheckVersionOnProgress", verifiedCount, totalCount);
    }

    @Implementation
    protected static void nativeCheckVersionOnResult(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount, int buildStatus, int patchStatus) {
        ExampleConsole.delivered("nativeCheckVersionOnResult", totalBytes, totalDownloadedBytes, totalFileCount, totalDownloadedFileCount, currentBytes, currentDownloadedBytes, currentFileCount, currentDownloadedFileCount, buildStatus, patchStatus);
    }

    @Implementation
    protected static void nativeDownloadOnComplete(String[] names, String[] paths) {
        // Two arrays are passed, so each stays a single argument and prints as its own list; a
        // lone String[] passed here would instead fill the whole varargs array.
        ExampleConsole.delivered("nativeDownloadOnComplete", names, paths);
    }

    @Implementation
    protected static void nativeDownloadOnDownloaded(String name, String path) {
        ExampleConsole.delivered("nativeDownloadOnDownloaded", name, path);
    }

    @Implementation
    protected static void nativeDownloadOnError(int errorCode, String errorMessage, int fileCount, long fileSize) {
        ExampleConsole.delivered("nativeDownloadOnError", errorCode, errorMessage, fileCount, fileSize);
    }

    @Implementation
    protected static void nativeDownloadOnProgress(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount, int buildStatus, int patchStatus) {
        ExampleConsole.delivered("nativeDownloadOnProgress", totalBytes, totalDownloadedBytes, totalFileCount, totalDownloadedFileCount, currentBytes, currentDownloadedBytes, currentFileCount, currentDownloadedFileCount, buildStatus, patchStatus);
    }

    @Implementation
    protected static void nativeDownloadOnStop() {
        // With no values, this prints < nativeDownloadOnStop().
        ExampleConsole.delivered("nativeDownloadOnStop");
    }

    @Implementation
    protected static void nativeNewOnComplete(String[] names, String[] paths, int version, int errorCode, String errorMessage) {
        // names and paths print as lists, followed by version, errorCode and errorMessage.
        ExampleConsole.delivered("nativeNewOnComplete", names, paths, version, errorCode, errorMessage);
    }

    @Implementation
    protected static void nativeNewOnDownloadProgress(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount) {
        ExampleConsole.delivered("nativeNewOnDownloadProgress", totalBytes, totalDownloadedBytes, totalFileCount, totalDownloadedFileCount, currentBytes, currentDownloadedBytes, currentFileCount, currentDownloadedFileCount);
    }

    @Implementation
    protected static void nativeNewOnFileDownloaded(String name, String path) {
        ExampleConsole.delivered("nativeNewOnFileDownloaded", name, path);
    }
}
