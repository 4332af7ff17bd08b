/*
 * Connects the NXPatcher library to native code: the public methods forward each request to
 * NXPatcher along with a handler object held in a field. Each handler callback flattens the
 * library's result objects into primitives, string arrays and int arrays, then passes them to a
 * matching static native method. Two static fields are shared by all instances. useNewAPI is set
 * to false by version-check results and to true by resource-check results, and it decides which
 * download handler the start, resume and stop calls use. prevDate throttles progress reports for
 * the newer download handler.
 */
package com.callalin.patcher;

import android.content.Context;

import com.callalin.pub.bar.NXPatcher;
import com.callalin.pub.bar.NXPatcherDownloadSize;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Holds no state of its own except the handler fields; every result reaches native code through
 * the static native methods declared at the end.
 */
public class JavaNXPatcher {
    public JavaNXPatcher() {
    }

    /**
     * An empty string or a qualityLevel of 0 skips that setter, so the library's own value stays
     * in place. The three booleans and storageRate are always set. Each string argument must be
     * non-null, because equals is called on it directly.
     */
    public void setConfig(boolean autoMoveToMarket, String appId, boolean allowCellular, String downloadCompletedMessage, String downloadProgressMessage, String fileRoot, boolean debugMode, String language, String textureFormat, int qualityLevel, float storageRate) {
        NXPatcher.Config config = NXPatcher.Config.make(autoMoveToMarket);
        if (!appId.equals("")) {
            config.setAppId(appId);
        }

        config.setAllowCellular(allowCellular);
        if (!downloadCompletedMessage.equals("")) {
            config.setDownloadCompletedMessage(downloadCompletedMessage);
        }

        if (!downloadProgressMessage.equals("")) {
            config.setDownloadProgressMessage(downloadProgressMessage);
        }

        if (!fileRoot.equals("")) {
            config.setFileRoot(new File(fileRoot));
        }

        config.setDebugMode(debugMode);
        if (!language.equals("")) {
            config.setLanguage(language);
        }

        if (!textureFormat.equals("")) {
            config.setTextureFormat(textureFormat);
        }

        // For example, qualityLevel 0 leaves the quality unset, while 2 calls setQualityLevel(2).
        if (qualityLevel != 0) {
            config.setQualityLevel(qualityLevel);
        }

        config.setStorageRate(storageRate);
        // The config is installed only after every setter has run on the local object.
        NXPatcher.setConfig(config);
    }

    /**
     * Every checkVersion overload uses the same handler, so its onResult switches useNewAPI to
     * false. Later start, resume and stop calls then use the older IDownloadResultHandler.
     */
    public void checkVersion(Context context) {
        NXPatcher.checkVersion(context, ICheckVersionResultHandler);
    }

    public void checkVersion(Context context, String groupName) {
        NXPatcher.checkVersion(context, groupName, ICheckVersionResultHandler);
    }

    public void checkVersion(Context context, boolean needVerify) {
        NXPatcher.checkVersion(context, needVerify, ICheckVersionResultHandler);
    }

    public void checkVersion(Context context, String groupName, boolean needVerify) {
        NXPatcher.checkVersion(context, groupName, needVerify, ICheckVersionResultHandler);
    }

    /**
     * verifyResource shares the version-check handler, so its result also sets useNewAPI to false.
     */
    public void verifyResource(Context context) {
        NXPatcher.verifyResource(context, ICheckVersionResultHandler);
    }

    public void verifyResource(Context context, String groupName) {
        NXPatcher.verifyResource(context, groupName, ICheckVersionResultHandler);
    }

    /**
     * Resetting prevDate here means progress events from the newer handler in the first 100 ms
     * after starting are dropped by the throttle.
     */
    public void startDownload(Context context) {
        prevDate = System.currentTimeMillis();
        // The handler matches the style of whichever check produced the most recent result; before
        // any result arrives, useNewAPI is true.
        if (useNewAPI) {
            NXPatcher.startDownload(context, downloadHandler);
        } else {
            NXPatcher.startDownload(context, IDownloadResultHandler);
        }

    }

    /**
     * Unlike startDownload, this does not reset prevDate, so the first progress event after a
     * resume passes if the last forwarded one was more than 100 ms earlier.
     */
    public void resumeDownload(Context context) {
        if (useNewAPI) {
            NXPatcher.resumeDownload(context, downloadHandler);
        } else {
            NXPatcher.resumeDownload(context, IDownloadResultHandler);
        }

    }

    /**
     * The stop call is routed through the same useNewAPI switch, so it reaches the handler that
     * start or resume used.
     */
    public void stopDownload(Context context) {
        if (useNewAPI) {
            NXPatcher.stopDownload(context, downloadHandler);
        } else {
            NXPatcher.stopDownload(context, IDownloadResultHandler);
        }

    }

    /**
     * Time in milliseconds of the last progress event forwarded by downloadHandler; it is static,
     * so all instances share one throttle.
     */
    private static long prevDate;
    /**
     * Static and true by default, so a download started before any check result uses
     * downloadHandler.
     */
    private static boolean useNewAPI = true;
    private NXPatcher.ICheckVersionResultHandler ICheckVersionResultHandler = new NXPatcher.ICheckVersionResultHandler() {
        @Override
        public void onResult(NXPatcher.PatchInformation info) {
            // The flag changes before the native call, so a download started from inside the
            // native callback already uses the older handler.
            useNewAPI = false;
            NXPatcherDownloadSize cur = info.getCurrentDownloadSize();
            NXPatcherDownloadSize total = info.getTotalDownloadSize();
            // Argument order is total sizes, then current sizes (bytes, downloaded bytes, files,
            // downloaded files), then build and patch status codes, matching
            // nativeCheckVersionOnResult.
            JavaNXPatcher.nativeCheckVersionOnResult(total.getTotalByte(), total.getDownloadedByte(), total.getTotalFileCount(), total.getDownloadedFileCount(), cur.getTotalByte(), cur.getDownloadedByte(), cur.getTotalFileCount(), cur.getDownloadedFileCount(), info.getBuildStatus().getCode(), info.getPatchStatus().getCode());
        }

        @Override
        public void onError(NXPatcher.Error error) {
            JavaNXPatcher.nativeCheckVersionOnError(error.getCode(), error.getMessage());
        }

        @Override
        public void onProgress(int curCount, int totalCount) {
            JavaNXPatcher.nativeCheckVersionOnProgress(curCount, totalCount);
        }
    };
    private NXPatcher.IDownloadResultHandler IDownloadResultHandler = new NXPatcher.IDownloadResultHandler() {
        @Override
        public void onProgress(NXPatcher.PatchInformation info) {
            NXPatcherDownloadSize cur = info.getCurrentDownloadSize();
            NXPatcherDownloadSize total = info.getTotalDownloadSize();
            // Uses the same ten-value layout as the version-check result.
            JavaNXPatcher.nativeDownloadOnProgress(total.getTotalByte(), total.getDownloadedByte(), total.getTotalFileCount(), total.getDownloadedFileCount(), cur.getTotalByte(), cur.getDownloadedByte(), cur.getTotalFileCount(), cur.getDownloadedFileCount(), info.getBuildStatus().getCode(), info.getPatchStatus().getCode());
        }

        @Override
        public void onDownloaded(String fileId, String localPath) {
            JavaNXPatcher.nativeDownloadOnDownloaded(fileId, localPath);
        }

        @Override
        public void onComplete(Map<String, String> files) {
            // Both arrays are sized to the map and filled from its key view and value view, giving
            // parallel name and path arrays.
            JavaNXPatcher.nativeDownloadOnComplete(files.keySet().toArray(new String[files.size()]), files.values().toArray(new String[files.size()]));
        }

        @Override
        public void onStop() {
            JavaNXPatcher.nativeDownloadOnStop();
        }

        @Override
        public void onError(NXPatcher.Error error, NXPatcher.FilesInfo info) {
            // When info is null, the file count and size are sent as 0.
            int fileCount = 0;
            long fileSize = 0L;
            if (info != null) {
                fileCount = info.getCount();
                fileSize = info.getSize();
            }

            JavaNXPatcher.nativeDownloadOnError(error.getCode(), error.getMessage(), fileCount, fileSize);
        }
    };
    private NXPatcher.IPatcherInitHandler patcherInitHandler = new NXPatcher.IPatcherInitHandler() {
        @Override
        public void onInitResult(boolean isSuccess, NXPatcher.Error error) {
            // An error code of 0 with a null message is what native code receives when the error
            // is null.
            if (error != null) {
                JavaNXPatcher.nativePatcherInitResult(isSuccess, error.getCode(), error.getMessage());
            } else {
                JavaNXPatcher.nativePatcherInitResult(isSuccess, 0, null);
            }

        }
    };
    private NXPatcher.ICheckBuildHandler checkBuildHandler = new NXPatcher.ICheckBuildHandler() {
        @Override
        public void onCheckBuildResult(NXPatcher.BuildStatus buildStatus, NXPatcher.Error error) {
            if (error != null) {
                // buildStatus is read in both branches, so it is used even when an error is
                // reported.
                JavaNXPatcher.nativeCheckBuildResult(buildStatus.getStatus().getCode(), error.getCode(), error.getMessage());
            } else {
                JavaNXPatcher.nativeCheckBuildResult(buildStatus.getStatus().getCode(), 0, null);
            }

        }
    };
    private NXPatcher.ICheckResourceHandler checkResourceHandler = new NXPatcher.ICheckResourceHandler() {
        @Override
        public void onCheckResourceResult(NXPatcher.PatchStatus patchStatus, NXPatcher.DownloadInformation downInfo, NXPatcher.Error error) {
            // Sets useNewAPI to true so that later download calls use downloadHandler.
            useNewAPI = true;
            String[] groupNames = null;
            int[] groupVersions = null;
            // The group arrays stay null unless downInfo has a non-empty download group. The map's
            // keys become names, and its values are unboxed into versions.
            if (downInfo != null && downInfo.getDownloadGroup() != null && downInfo.getDownloadGroup().size() > 0) {
                groupNames = downInfo.getDownloadGroup().keySet().toArray(new String[downInfo.getDownloadGroup().keySet().size()]);
                groupVersions = JavaNXPatcher.this.toIntArray(downInfo.getDownloadGroup().values());
            }

            if (error != null) {
                // On error, all sizes are 0 and both the patch status and target version are -1,
                // but any group arrays already built are still passed.
                JavaNXPatcher.nativeCheckResourceResult(0L, 0L, 0, 0, 0L, 0L, 0, 0, -1, groupNames, groupVersions, -1, error.getCode(), error.getMessage());
            } else {
                // downInfo is dereferenced only in this no-error branch.
                NXPatcherDownloadSize cur = downInfo.getCurrentDownloadSize();
                NXPatcherDownloadSize total = downInfo.getTotalDownloadSize();
                JavaNXPatcher.nativeCheckResourceResult(total.getTotalByte(), total.getDownloadedByte(), total.getTotalFileCount(), total.getDownloadedFileCount(), cur.getTotalByte(), cur.getDownloadedByte(), cur.getTotalFileCount(), cur.getDownloadedFileCount(), patchStatus.getStatus().getCode(), groupNames, groupVersions, downInfo.getTargetPatchVersion(), 0, null);
            }

        }

        @Override
        public void onCheckResourceProgress(int curCount, int totalCount) {
            JavaNXPatcher.nativeCheckResourceProgress(curCount, totalCount);
        }
    };
    private NXPatcher.IDownloadHandler downloadHandler = new NXPatcher.IDownloadHandler() {
        @Override
        public void onDownloadProgress(NXPatcher.DownloadInformation downInfo) {
            long now = System.currentTimeMillis();
            // For example, with prevDate at 1000, an event at 1050 is dropped; one at 1101 is
            // forwarded and moves prevDate to 1101. Dropped events are not resent.
            if (now - JavaNXPatcher.prevDate > 100L) {
                JavaNXPatcher.prevDate = now;
                NXPatcherDownloadSize cur = downInfo.getCurrentDownloadSize();
                NXPatcherDownloadSize total = downInfo.getTotalDownloadSize();
                JavaNXPatcher.nativeNewOnDownloadProgress(total.getTotalByte(), total.getDownloadedByte(), total.getTotalFileCount(), total.getDownloadedFileCount(), cur.getTotalByte(), cur.getDownloadedByte(), cur.getTotalFileCount(), cur.getDownloadedFileCount());
            }
        }

        @Override
        public void onComplete(Map<String, String> fileMap, int targetVersion, NXPatcher.Error error) {
            if (error != null) {
                // On error the name and path arrays are null, but targetVersion is still passed
                // through.
                JavaNXPatcher.nativeNewOnComplete(null, null, targetVersion, error.getCode(), error.getMessage());
            } else {
                JavaNXPatcher.nativeNewOnComplete(fileMap.keySet().toArray(new String[fileMap.size()]), fileMap.values().toArray(new String[fileMap.size()]), targetVersion, 0, null);
            }

        }

        @Override
        public void onFileDownloaded(String fileId, String localPath) {
            JavaNXPatcher.nativeNewOnFileDownloaded(fileId, localPath);
        }
    };

    /**
     * The init result reaches native code through nativePatcherInitResult.
     */
    public void init(Context context) {
        NXPatcher.init(context, patcherInitHandler);
    }

    /**
     * The result reaches native code through nativeCheckBuildResult.
     */
    public void checkBuild(Context context) {
        NXPatcher.checkBuild(context, checkBuildHandler);
    }

    /**
     * groupList and needVerify go to the library unchanged; the result arrives in
     * checkResourceHandler.
     */
    public void checkResource(Context context, String[] groupList, boolean needVerify) {
        NXPatcher.checkResource(context, groupList, needVerify, checkResourceHandler);
    }

    /**
     * Unboxes each Integer into a new primitive array of the same length, so [3, 7] becomes {3,
     * 7}. A null element throws NullPointerException during unboxing.
     */
    private int[] toIntArray(Collection<Integer> list) {
        Integer[] ret = list.toArray(new Integer[0]);
        int[] ret2 = new int[ret.length];

        for(int i = 0; i < ret2.length; ++i) {
            ret2[i] = ret[i];
        }

        return ret2;
    }

    /**
     * The native callbacks are static, so the handlers call them without an instance; each has one
     * Java caller above.
     */
    private static native void nativePatcherInitResult(boolean isSuccess, int errorCode, String errorMessage);

    private static native void nativeCheckBuildResult(int buildStatus, int errorCode, String errorMessage);

    private static native void nativeCheckResourceProgress(int verifiedCount, int totalCount);

    private static native void nativeCheckResourceResult(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount, int patchStatus, String[] groupNames, int[] groupValues, int targetPatchVersion, int errorCode, String errorMessage);

    private static native void nativeCheckVersionOnError(int errorCode, String errorMessage);

    private static native void nativeCheckVersionOnProgress(int verifiedCount, int totalCount);

    private static native void nativeCheckVersionOnResult(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount, int buildStatus, int patchStatus);

    private static native void nativeDownloadOnComplete(String[] names, String[] paths);

    private static native void nativeDownloadOnDownloaded(String name, String path);

    private static native void nativeDownloadOnError(int errorCode, String errorMessage, int fileCount, long fileSize);

    private static native void nativeDownloadOnProgress(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount, int buildStatus, int patchStatus);

    private static native void nativeDownloadOnStop();

    /**
     * The nativeNew methods serve downloadHandler, and the nativeDownload methods serve
     * IDownloadResultHandler.
     */
    private static native void nativeNewOnComplete(String[] names, String[] paths, int version, int errorCode, String errorMessage);

    private static native void nativeNewOnDownloadProgress(long totalBytes, long totalDownloadedBytes, int totalFileCount, int totalDownloadedFileCount, long currentBytes, long currentDownloadedBytes, int currentFileCount, int currentDownloadedFileCount);

    private static native void nativeNewOnFileDownloaded(String name, String path);
}
