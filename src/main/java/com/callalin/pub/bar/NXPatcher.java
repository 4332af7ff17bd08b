/*
 * Static entry point for an Android resource-patching flow. init asks the patch server for version
 * data, falls back to the static version and group endpoints when the server fails, and then
 * fetches the patch data. checkBuild and checkResource compare that data with the installed build
 * and the installed resource groups. startDownload hands the analyzed file list to
 * NXPatcherDownloadService, relays its events to a registered handler, and on completion moves the
 * files into place and posts a report. Results live in shared static fields, and the checks run
 * one at a time on one background thread guarded by _checkVersionInProgress, so init must succeed
 * before the other calls.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so every caller, every background task and every service
 * callback reads and writes the same patch, version, status and download handler.
 */
@Keep
public class NXPatcher {
    /**
     * Groups covered by the current or last download. Resource analysis fills it, start and resume
     * load it from storage, and PatchStatus compares it with the requested groups to detect
     * Downloading. It is cleared on stop and on completion.
     */
    static Set<String> _downloadingGroupList = new HashSet<>();
    /**
     * Group added to each check whose includeDefault flag is set, which is true for every public
     * checkResource overload. verifyResource also uses it when no group name is given.
     */
    static String DEFAULT_GROUP_NAME = "default";
    /**
     * Patch of the latest version response. Init sets it, checkResource resets it from _version
     * before analysis, and DownloadCompleteTask reloads it from storage when it is null. The task
     * and callback classes read it directly.
     */
    static Patch _patch;
    /**
     * Result of the last resource check. startDownload reads it without a null check, so a
     * resource check must run first.
     */
    static PatchStatus _patchStatus;
    /**
     * Sizes and counts from the last resource check. Service progress events update it, and its
     * values are saved to preferences before a download starts.
     */
    static DownloadInformation _downloadInformation;
    /**
     * Set when StartDownloadTask launches the service, and cleared by each completed resource
     * analysis. ResumeAnalyzeTask analyzes the stored groups again only while it is set.
     */
    static boolean _oldAnalyzing = false;

    /**
     * Follows the service's visibility events. Progress is not forwarded to the handler while this
     * is false.
     */
    private static boolean _appForeground = true;
    /**
     * Foreground and background transitions recorded during a download and attached to the report.
     * startDownload resets it to null.
     */
    private static JSONArray _appStates = null;
    /**
     * Raw totals from the last service progress event. report subtracts the stored previous
     * amounts from them to get this session's figures.
     */
    private static long _downloadedSize = 0;
    private static int _downloadedCount = 0;
    /**
     * Result labels used in reports: start just before the service is launched, then succeed,
     * canceled or failed when the download ends.
     */
    private static final String NXPatchResultStart = "start";
    private static final String NXPatchResultSucceed = "succeed";
    private static final String NXPatchResultCanceled = "canceled";
    private static final String NXPatchResultFailed = "failed";
    
    /**
     * Handler on one background looper. Init, build and resource checks are all posted here, so
     * they run one at a time in the order they were posted.
     */
    private static Handler _checkVersionHandlerThread = null;

    /**
     * Application context from the latest public call. The async tasks and report skip their work
     * once it has been collected.
     */
    private static WeakReference<Context> _contextRef = null;
    /**
     * Context the download handler was registered with. When it has been collected, the callbacks
     * drop the handler so events no longer reach a screen that is gone.
     */
    private static WeakReference<Context> _downloadContextRef;

    /**
     * Version response from the last successful init. It is null before init and after
     * removeAllPatch, and in that state checks report CodeInitMethodNotCalled.
     */
    private static VersionInfo _version;
    /**
     * Created lazily for the legacy result handlers. Its getters read the other static fields, so
     * it carries no values of its own.
     */
    private static PatchInformation _patchInfo;
    /**
     * Build status from init or checkBuild. startDownload refuses to start while it is
     * UpdateNeeded and reads it without a null check.
     */
    private static BuildStatus _buildStatus;
    /**
     * Stays null until getConfig creates a default instance or setConfig supplies one.
     */
    private static Config _config;
    /**
     * Guard shared by init, checkBuild and checkResource. It is set on the check thread when a
     * check begins and cleared by finishInit, finishCheckBuild and finishCheckResource. A request
     * that finds it set is dropped and its handler is not called.
     */
    static boolean _checkVersionInProgress = false;

    // local download handler
    private static BaseDownloadHandler _patcherDownloadHandler;

    /**
     * Binder of the download service. It is set on connection, with the event listener attached,
     * and cleared on disconnect or after completion. StopDownloadTask calls it directly when it is
     * present.
     */
    private static NXPatcherDownloadService.ServiceBinder _binder = null;

    /**
     * A single connection object reused for every bind and unbind, because unbindService must
     * receive the same instance that bindService was given.
     */
    private static ServiceConnection _downloaderConnection = null;

    /**
     * Receives events from the download service
     */
    private static NXPatcherDownloadService.PatchListener _downloaderHandler = new NXPatcherDownloadService.PatchListener() {
        /**
         * Notify that download progress changed
         *
         * @param downloadedSize
         * @param downloadedCount
         */
        @Override
        public void onProgress(long downloadedSize, int downloadedCount) {
            // Downloaded bytes are capped at the analyzed total, so shown progress never passes
            // it. For example, a total of 1000 and a reported 1200 store 1000.
            _downloadInformation.setDownloadedByte(Math.min(_downloadInformation.getTotalByte(), downloadedSize));
            _downloadInformation.setDownloadedFileCount(downloadedCount);

            // information for report
            _downloadedCount = downloadedCount;
            // The report uses these raw values, not the capped ones.
            _downloadedSize = downloadedSize;

            // Activity is removed by rotation
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                // Once the handler is dropped, later events go nowhere until setDownloadHandler
                // runs again, for example through resumeDownload from a recreated screen.
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }
            // Progress is forwarded only while the last visibility event said foreground. Events
            // that arrive while in background are not replayed later.
            if (_patcherDownloadHandler != null && _appForeground) {
                NXPatcher.sendDownloadProgress(_patcherDownloadHandler);
            }
        }

        /**
         * Download Complete
         */
        @Override
        public void onCompleted() {
            // The completion work touches files, so it runs in an AsyncTask. Its post-execute step
            // notifies the handler and unbinds the service.
            new DownloadCompleteTask().execute();
        }

        /**
         * Download Error
         * @param e  occurred error
         * @param errored_files List of files that failed
         */
        @Override
        public void onError(Error e, List<PatchFileInfo> errored_files) {
            // Activity is removed by rotation
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }
            // With a list of failed files, the legacy handler gets them wrapped in FilesInfo. The
            // new handler gets a map from each failed name to its local resource path through
            // onComplete. Without a list, both handler kinds get only the error.
            if (_patcherDownloadHandler != null) {
                if (errored_files != null) {
                    if(_patcherDownloadHandler instanceof IDownloadResultHandler) {
                        ((IDownloadResultHandler)_patcherDownloadHandler).onError(e, new FilesInfo(errored_files));
                    } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                        Map<String, String> map = new HashMap<>();
                        for (PatchFileInfo fi : errored_files) {
                            String resPath = fi.getFileName();
                            // _downloadContextRef is live here, because the check above cleared
                            // the handler otherwise.
                            String realPath = PatchFileManager.getResourceFile(_downloadContextRef.get(), resPath).getAbsolutePath();
                            map.put(resPath, realPath);
                        }
                        // Version 0 is passed when no patch is loaded, as in the other completion
                        // paths.
                        int version = (_patch != null) ? _patch.getPatchVersion() : 0;
                        ((IDownloadHandler)_patcherDownloadHandler).onComplete(map, version, e);
                    }
                } else {
                    NXPatcher.finishDownloadWithError(e, _patcherDownloadHandler);
                }
            }
            // The failure report is sent even when no handler is attached.
            NXPatcher.report(NXPatchResultFailed, e);
        }

        /**
         * Visibility of App Changed
         * @param hidden status of visibility
         */
        @Override
        public void onVisibilityChanged(boolean hidden) {
            // hidden true means background. Each change is appended with a timestamp, marked b or
            // f, for the next report.
            _appForeground = !hidden;
            if (_appStates == null) {
                _appStates = new JSONArray();
            }

            JSONObject obj = new JSONObject();
            try {
                // The object is appended before it is filled. The array holds the same object, so
                // the later puts still appear in the report.
                _appStates.put(obj);
                obj.put("app_state", (hidden ? "b" : "f"));
                obj.put("timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Notify that downloading of file has completed
         * @param remote Resource's Remote Path
         * @param local Resource's Local Path
         */
        @Override
        public void onDownloaded(String remote, String local) {
            // Per-file events go to whichever handler kind is registered. With no handler, both
            // instanceof checks fail and the event is dropped.
            if (_patcherDownloadHandler instanceof IDownloadResultHandler) {
                ((IDownloadResultHandler)_patcherDownloadHandler).onDownloaded(remote, local);
            } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                ((IDownloadHandler)_patcherDownloadHandler).onFileDownloaded(remote, local);
            }
        }

        /**
         * Notify that working originated from method {@code startDownload} or {@code resumeDownload}
         * was stopped(canceled). The Error type will be USER_CANCELED
         */
        @Override
        public void onStop() {
            // Activity is removed by rotation
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }
            // The legacy handler gets onStop. The new handler learns of the stop as a completion
            // with no files and a user-canceled error, which InitDownloadStopHandler uses to
            // continue init.
            if (_patcherDownloadHandler != null) {
                if(_patcherDownloadHandler instanceof IDownloadResultHandler) {
                    ((IDownloadResultHandler)_patcherDownloadHandler).onStop();
                } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                    int version = (_patch != null) ? _patch.getPatchVersion() : 0;
                    ((IDownloadHandler)_patcherDownloadHandler).onComplete(null, version, new Error(Error.CodeUserCanceled, Error.MessageUserCanceled));
                }
            }
            // Canceled is reported whether or not a handler is attached.
            NXPatcher.report(NXPatchResultCanceled, null);
        }
    };

    /**
     * Because it is called from a task already running on the check thread, the posted analysis
     * starts only after that task returns. _checkVersionInProgress stays set until
     * ResourceAnalyzeCallback calls finishCheckResource.
     */
    private static void analyzeResource(final Context context, final Set<String> targetGroups, final boolean fileVerify,
                                        final PatchStatus status, final DownloadInformation information,
                                        final ICheckResourceHandler handler) {
        // Contains Network operation
        getCheckVersionHandlerThread().post(new ResourceAnalyzeTask(context, targetGroups, fileVerify, handler, information, status));
    }

    /**
     * Check build version against the version information received by init
     * @param context
     * @param handler
     */
    public static void checkBuild(final Context context, final ICheckBuildHandler handler) {
        // With a null handler the call does nothing at all.
        if (handler != null) {
            // Don't need to Clear Contexts variables.
            final Context applicationContext = context.getApplicationContext();
            // The application context is stored, not the caller's, so a screen is not kept alive.
            // Later tasks and the report read this reference.
            _contextRef = new WeakReference<>(applicationContext);

            final Handler threadHandler = getCheckVersionHandlerThread();
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If another check is running, this request is dropped and its handler is
                    // never called.
                    if (!_checkVersionInProgress) {
                        _checkVersionInProgress = true;

                        // _version exists only after a successful init.
                        if (_version != null) {
                            final BuildStatus newBuildInfo = new BuildStatus(_contextRef.get(), _version);

                            // Move to market if BUILD update needed
                            if (NXPatcher.getConfig().getAutoMoveToMarket() && newBuildInfo.getStatus() == Status.Build.UpdateNeeded) {
                                FileGroupUtils.openMarket(_contextRef.get());
                            }
                            _buildStatus = newBuildInfo;
                            // The handler is called on the check thread, not the main thread, so
                            // UI work in it must be posted to the main thread.
                            finishCheckBuild(_buildStatus, null, handler);
                        } else {
                            // Without init, the handler gets an Error build status together with
                            // CodeInitMethodNotCalled.
                            Error checkVersionError = Error.build(_contextRef.get(), Error.CodeInitMethodNotCalled, Error.MessageInitMethodNotCalled);
                            BuildStatus buildStatus = new BuildStatus();
                            buildStatus.setStatus(Status.Build.Error);
                            _buildStatus = buildStatus;
                            finishCheckBuild(_buildStatus, checkVersionError, handler);
                        }
                    }
                }
            });
        }
    }

    /**
     * Every public overload adds the default group. This one checks only that group, with optional
     * file verification.
     */
    public static void checkResource(Context context, boolean fileVerify, ICheckResourceHandler handler) {
        PatchLogger.info("resource checking will start with verification(" + fileVerify + ").");
        checkResource(context, null, fileVerify, true, handler);
    }

    /**
     * Analyze patch
     * @param context
     * @param handler
     */
    public static void checkResource(final Context context, final ICheckResourceHandler handler) {
        PatchLogger.info("resource checking will start.");
        checkResource(context, null, false, true, handler);
    }

    /**
     * Analyze patch by group names
     * @param context
     * @param groupName
     * @param handler
     */
    public static void checkResource(final Context context, final @Nullable String[] groupName, final ICheckResourceHandler handler) {
        PatchLogger.info("resource checking will start with groups");
        // The named groups are checked together with the default group.
        checkResource(context, groupName, false, true, handler);
    }

    /**
     * Analyze patch by group names with file verification
     * @param context
     * @param groupName
     * @param fileVerify
     * @param handler
     */
    public static void checkResource(final Context context, final @Nullable String[] groupName, final boolean fileVerify, final ICheckResourceHandler handler) {
        PatchLogger.info("resource checking will start with groups with verification(" + fileVerify + ").");
        checkResource(context, groupName, fileVerify, true, handler);
    }

    /**
     * Internal method of checkResource
     * @param context
     * @param groupName
     * @param fileVerify
     * @param includeDefault
     * @param handler
     */
    private static void checkResource(final Context context, final @Nullable String[] groupName, final boolean fileVerify, final boolean includeDefault, final ICheckResourceHandler handler) {
        // A null handler makes the call a no-op, the same as in checkBuild.
        if (handler != null) {
            // Don't need to Clear Contexts variables.
            final Context applicationContext = context.getApplicationContext();
            _contextRef = new WeakReference<>(applicationContext);

            final Handler threadHandler = getCheckVersionHandlerThread();
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike checkBuild, the flag is taken only when _version exists. The no-init
                    // branch finishes without taking it, and finishCheckResource clears it in any
                    // case.
                    if (!_checkVersionInProgress) {
                        if (_version != null) {
                            _checkVersionInProgress = true;

                            // Duplicates collapse in the set. For example, groups default and ui
                            // with includeDefault give one set of two names.
                            final Set<String> targetGroups = new HashSet<>();
                            if (includeDefault) {
                                targetGroups.add(DEFAULT_GROUP_NAME);
                            }
                            if (groupName != null) {
                                targetGroups.addAll(Arrays.asList(groupName));
                            }

                            // The previous check's figures are read first, because a fresh
                            // DownloadInformation replaces the shared one below and the progress
                            // of a running download would otherwise be lost.
                            long prevDownloadedSize = 0;
                            int  prevDownloadedCount = 0;
                            long totalSize = 0;
                            int  totalCount =0;

                            if (_downloadInformation != null) {
                                prevDownloadedSize = _downloadInformation.getPrevDownloadedByte();
                                prevDownloadedCount = _downloadInformation.getPrevDownloadedFileCount();

                                totalSize = _downloadInformation.getTotalByte();
                                totalCount = _downloadInformation.getTotalFileCount();
                            }

                            // PatchStatus picks Latest, Downloading, Paused or UpdateNeeded from
                            // the stored group versions and the service state. Building it can
                            // delete stale temp files.
                            final PatchStatus status = new PatchStatus(applicationContext, _version, targetGroups);
                            final DownloadInformation information = new DownloadInformation();
                            if (groupName != null) {
                                // Installed patch version of each requested group
                                for (String name : groupName) {
                                    information.addDownloadGroupInfo(name, FileGroupUtils.getGroupPatchVersion(_contextRef.get(), name));
                                }
                            }

                            // Version 0 is used when no patch is loaded.
                            information.setTargetPatchVersion((NXPatcher._patch != null) ? NXPatcher._patch.getPatchVersion() : 0);

                            // Downloading: analysis is skipped and the previous totals carry over
                            // to the new information object. The service's progress events keep
                            // updating it once it becomes the shared instance.
                            if (status.getStatus() == Status.Patch.Downloading) {
                                PatchLogger.info("requested group is already downloading");
                                // Keep the sizes of the download already in progress
                                information.setPrevDownloadedFileCount(prevDownloadedCount);
                                information.setPrevDownloadedByte(prevDownloadedSize);
                                information.setTotalFileCount(totalCount);
                                information.setTotalByte(totalSize);
                                NXPatcher._patchStatus = status;
                                _downloadInformation = information;

                                finishCheckResource(NXPatcher._patchStatus, _downloadInformation, null, handler);
                            } else if (status.getStatus() == Status.Patch.Latest && fileVerify == false) {
                                PatchLogger.info("requested group state is latest.");
                                NXPatcher._patchStatus = status;
                                _downloadInformation = information;

                                finishCheckResource(NXPatcher._patchStatus, _downloadInformation, null, handler);
                            } else {
                                // Storing patch information, which later used in resume section
                                NXPatcher._patch = _version.getPatch();

                                // A null patch means the version response has no patch for this
                                // build, which is reported as an unregistered version.
                                if (NXPatcher._patch != null) {
                                    // Any running service download blocks analysis here. The check
                                    // ends with CodeDownloaderBusy, and its status and information
                                    // are null.
                                    if (NXPatcherDownloadService.isDownloading()) {
                                        PatchLogger.warn("Downloader busy.");
                                        finishCheckResource(null, null, new Error(Error.CodeDownloaderBusy, Error.MessageDownloaderBusy), handler);
                                    } else {
                                        // Every requested group, including the default group when
                                        // it was added, must exist in the patch. One unknown name
                                        // fails the whole check, and the shared status becomes
                                        // Error.
                                        boolean nameResult = true;
                                        for (String name : targetGroups) {
                                            if(!_patch.hasGroup(name)) {
                                                nameResult = false;
                                            }
                                        }
                                        if (!nameResult) {
                                            PatchLogger.warn("requested wrong group name.");
                                            Error nameError = new Error(Error.CodeWrongGroupName, Error.MessageWrongGroupName);
                                            status.setStatus(Status.Patch.Error);
                                            NXPatcher._patchStatus = status;

                                            finishCheckResource(NXPatcher._patchStatus, null, nameError, handler);
                                        } else {
                                            // The flag stays set here. ResourceAnalyzeCallback
                                            // finishes the check once the analysis reports back.
                                            analyzeResource(context, targetGroups, fileVerify, status, information, handler);
                                        }
                                    }
                                } else {
                                    Error versionError = new Error(Error.CodeUnregisteredVersion, Error.MessageUnregisteredVersion);
                                    status.setStatus(Status.Patch.Error);
                                    NXPatcher._patchStatus = status;

                                    finishCheckResource(NXPatcher._patchStatus, null, versionError, handler);
                                }
                            }
                        } else {
                            Error checkVersionError = Error.build(_contextRef.get(), Error.CodeInitMethodNotCalled, Error.MessageInitMethodNotCalled);
                            PatchStatus patchStatus = new PatchStatus();
                            patchStatus.setStatus(Status.Patch.Error);
                            NXPatcher._patchStatus = patchStatus;

                            finishCheckResource(NXPatcher._patchStatus, null, checkVersionError, handler);
                        }
                    }
                }
            });
        }
    }

    /**
     * Initializes the patcher by requesting version information from the server.<br>
     * - A running download is stopped first.
     * @param context
     * @param handler
     */
    public static void init(final Context context, final IPatcherInitHandler handler) {
        // Init without a handler is ignored, even in debug mode.
        if (handler == null)
            return;

        // Debug mode shows a long toast with the SDK version, app id and build details, but only
        // when the caller passed an Activity, whose UI thread shows it.
        if (getConfig().isDebugMode()) {
            final Context applicationContext = context.getApplicationContext();

            final String appId;
            // A configured app id takes precedence over the one read from the app.
            if (getConfig().getAppId() == null) {
                appId = FileGroupUtils.getAppId(applicationContext);
            } else {
                appId = getConfig().getAppId();
            }
            final int buildNumber = FileGroupUtils.getBuildNumber(applicationContext);
            final String buildVersion = FileGroupUtils.getBuildVersion(applicationContext);
            final String sdkVersion = FileGroupUtils.getSdkVersion();

            if(context instanceof Activity) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "NXPatcher Debug Mode" +
                                String.format("\nSDK Version v.%s\nAppID %s\nBuildNumber %d\nBuildVersion %s",
                                        sdkVersion, appId, buildNumber, buildVersion), Toast.LENGTH_LONG
                        ).show();
                    }
                });
            }
        }

        // A running download is stopped first. InitDownloadStopHandler posts the version request
        // once the stop arrives as a user-canceled completion. Any other completion result ends
        // there, and this init handler is not called.
        if (NXPatcherDownloadService.isDownloading()) {
            IDownloadHandler initDownloadStopHandler = new InitDownloadStopHandler(context, handler);
            stopDownload(context, initDownloadStopHandler);
        } else {
            final Handler threadHandler = getCheckVersionHandlerThread();
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A second init while a check is running is dropped. finishInit clears the
                    // flag after the request chain ends.
                    if (!_checkVersionInProgress) {
                        _checkVersionInProgress = true;

                        // The request is asynchronous. The flag stays set until its callback
                        // reaches finishInit.
                        requestCheckVersionAPI(context, handler);
                    }
                }
            });
        }
    }

    /**
     * Move to market for Build Update
     * @param context
     */
    public static boolean moveToMarket(final Context context){
        return FileGroupUtils.openMarket(context.getApplicationContext());
    }

    /**
     * Delete Downloading Patch Data
     */
    public static void removeAllPatch(Context context) {
        // The stop callback may run much later, so it keeps only a weak reference to the
        // application context.
        final Context applicationContext = context.getApplicationContext();

        final WeakReference<Context> contextRef = new WeakReference<>(applicationContext);

        // Data is deleted only after the service reports the stop through onComplete, whatever the
        // error, so the service has stopped before its directories are cleared.
        if (NXPatcherDownloadService.isDownloading()) {
            IDownloadHandler downloadHandler = new IDownloadHandler() {
                @Override
                public void onFileDownloaded(String remote, String local) {
                    // Do nothing. Process is already stopped.
                }

                @Override
                public void onDownloadProgress(DownloadInformation information) {
                    // Do nothing. Process is already stopped.
                }

                @Override
                public void onComplete(Map<String, String> map, int version, Error error) {
                    removeAllPatchData(contextRef.get());
                }
            };
            stopDownload(context, downloadHandler);
        } else {
            removeAllPatchData(contextRef.get());
        }
    }

    /**
     * Clears every cached result, so later checks report CodeInitMethodNotCalled until init runs
     * again. It then empties the temp, patch and resource directories.
     */
    private static void removeAllPatchData(Context context) {
        NXPatcher._patch = null;
        _version = null;
        _patchInfo = null;
        NXPatcher._patchStatus = null;
        _buildStatus = null;
        _downloadInformation = null;

        PatchFileManager.clearTempDirectory(context.getApplicationContext());
        PatchFileManager.clearPatchDirectory(context.getApplicationContext());
        PatchFileManager.clearResourceDirectory(context.getApplicationContext());
    }

    /**
     * Stop currently processing download.<br>
     * The handler receives the user canceled result.
     * @param context
     */
    @Deprecated
    public static void stopDownload(final Context context, final @Nullable IDownloadResultHandler handler) {
        stopDownloadInternal(context, handler);
    }

    public static void stopDownload(final Context context, final @Nullable IDownloadHandler handler) {
        stopDownloadInternal(context, handler);
    }

    /**
     * The caller's handler replaces the registered one, so the stop result goes to it. A null
     * handler leaves the previous handler attached.
     */
    private static void stopDownloadInternal(final Context context, final @Nullable BaseDownloadHandler handler) {
        // Don't need to Clear Contexts variables.
        final Context applicationContext = context.getApplicationContext();
        _contextRef = new WeakReference<>(applicationContext);

        setDownloadHandler(context, handler);

        // Groups are forgotten at once, so a check started now no longer sees them as Downloading.
        _downloadingGroupList.clear();
        // The stop runs off the main thread. Its outcome comes back through the listener's onStop.
        new StopDownloadTask().execute();
    }


    /**
     * Resume aborted(incompleted) download automatically
     * @param activity
     * @param handler
     */
    @Deprecated
    public static void resumeDownload(final Context activity, final IDownloadResultHandler handler) {
        resumeDownloadInternal(activity, handler);
    }

    public static void resumeDownload(final Context activity, final IDownloadHandler handler) {
        resumeDownloadInternal(activity, handler);
    }

    /**
     * Start downloading the files found by checkResource
     * @param activity  {@code Activity} instance for handling configure changes
     * @param handler   Callback of result of download<br>
     */
    @Deprecated
    public static void startDownload(final Context activity, final IDownloadResultHandler handler) {
        startDownloadInternal(activity, handler);
    }

    public static void startDownload(final Context activity, final IDownloadHandler handler) {
        startDownloadInternal(activity, handler);
    }

    /**
     * Requires a prior init and resource check: _patchStatus, _buildStatus and
     * _downloadInformation are read without null checks.
     */
    private static void startDownloadInternal(final Context activity, final BaseDownloadHandler handler) {
        // A Latest patch is rejected, and a failed report is sent for it.
        if (_patchStatus.getStatus() == Status.Patch.Latest) {
            Error latestError = Error.build(activity, Error.CodeAlreadyLatest, Error.MessageAlreadyLatest);
            report(NXPatchResultFailed, latestError);

            finishDownloadWithError(latestError, handler);
            return;
        }

        // A required build update blocks the download, but no failed report is sent in this case.
        if (_buildStatus.getStatus() == Status.Build.UpdateNeeded) {
            Error latestError = Error.build(activity, Error.CodeInappropriateStatus, Error.MessageNeedUpdate);
            finishDownloadWithError(latestError, handler);
            return;
        }

        // Start time, totals and group versions are saved before the space checks, so report can
        // read them even when the start fails below.
        storeDownloadingInfo(activity);
        _appStates = null; // reset applifecycle
        long freeSpace = PatchFileManager.getUsableSpace(activity);
        // Zero free bytes gets its own error, separate from the size comparison that follows.
        if(freeSpace == 0) {
            Error usableSpaceError = Error.build(activity, Error.CodeUsableSpaceZero, Error.MessageUsableSpaceZero);
            report(NXPatchResultFailed, usableSpaceError);
            finishDownloadWithError(usableSpaceError, handler);
            return;
        }
        // The space needed is the remaining bytes times the storage rate. For example, a total of
        // 1000, 400 downloaded and a rate of 1.5 need 900 free bytes.
        if (freeSpace < (_downloadInformation.getTotalByte() - _downloadInformation.getDownloadedByte()) * getConfig().getStorageRate()) {
            Error freeSpaceError = Error.build(activity, Error.CodeNotEnoughSpace, Error.MessageNotEnoughSpace);
            report(NXPatchResultFailed, freeSpaceError);
            finishDownloadWithError(freeSpaceError, handler);
            return;
        }

        // resume 에 의해서 startDownload 가 호출 되었을 때
        if (NXPatcherDownloadService.isDownloading()) {
            setDownloadHandler(activity, handler);
            return;
        }

        // Don't need to Clear Contexts variables.
        _contextRef = new WeakReference<>(activity.getApplicationContext());

        setDownloadHandler(activity, handler);
        report(NXPatchResultStart, null);
        // The group list comes from storage, where the resource analysis saved it, rather than
        // from memory.
        _downloadingGroupList = PatchFileManager.loadDownloadingGroups(activity);
        new StartDownloadTask().execute();
    }

    /**
     * Resume analyzes again only when needed, inside ResumeAnalyzeTask, and then passes through
     * the same checks as startDownload.
     */
    private static void resumeDownloadInternal(final Context activity, final BaseDownloadHandler handler) {
        // Don't need to Clear Contexts variables.
        _contextRef = new WeakReference<>(activity.getApplicationContext());

        setDownloadHandler(activity, handler);
        _downloadingGroupList = PatchFileManager.loadDownloadingGroups(activity);
        new ResumeAnalyzeTask().execute();
    }

    /**
     * Calls without a context or handler are ignored, and any handler set earlier stays attached.
     */
    public static void setDownloadHandler(Context context, BaseDownloadHandler handler) {
        // The handler is kept only while its context is alive
        if (context != null && handler != null) {
            // Only the context is held weakly. The handler itself stays referenced until a
            // callback finds the context gone.
            _downloadContextRef = new WeakReference<>(context);
            _patcherDownloadHandler = handler;
        }
    }

    /**
     * These are two separate ifs, so a handler that implements both interfaces receives both
     * callbacks.
     */
    private static void sendDownloadProgress(BaseDownloadHandler handler) {
        if (handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler) handler).onProgress(_patchInfo);
        }
        if (handler instanceof IDownloadHandler) {
            ((IDownloadHandler) handler).onDownloadProgress(_downloadInformation);
        }
    }

    /**
     * Names come in the key order of the target map, not in the sorted download order. The result
     * is null when there is no patch or no target map.
     */
    public static String[] getFileList() {
        String[] files;
        if (_patch != null && _patch.getDownloadTargetFiles() != null) {
            files = new String[_patch.getDownloadTargetFiles().size()];
            Iterator<String> iterator = _patch.getDownloadTargetFiles().keySet().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                files[index] = iterator.next();
                index++;
            }
        } else {
            files = null;
        }
        return files;
    }

    public static void setFileList(String[] files) {
        // The array must have exactly as many entries as there are target files. The names are not
        // checked here, and a wrong length is only logged.
        if (files != null && _patch.getDownloadTargetFiles().size() == files.length) {
            setDownloadFiles(files);
        } else {
            PatchLogger.error("Failed to set download target file list with the array you sent. Please ensure that the String array to be passed is correct. ");
        }
    }

    /**
     * Orders the download files by the given list, appending target files that are not in it
     * @param files
     */
    static void setDownloadFiles(String[] files) {
        // The order is rebuilt in place. Names not in the targets are skipped, and a name repeated
        // in the array is added twice.
        _patch.getSortedDownloadFiles().clear();
        for (String file : files) {
            if (_patch.getDownloadTargetFiles().containsKey(file)) {
                _patch.getSortedDownloadFiles().add(file);
            }
        }
        // For example, targets a, b and c with the array c, x, a give c, a and then b; x is
        // dropped.
        List<String> orderedFiles = Arrays.asList(files);
        List<String> remainingFiles = new ArrayList<>(_patch.getDownloadTargetFiles().keySet());
        remainingFiles.removeAll(orderedFiles);
        if (!remainingFiles.isEmpty()) {
            _patch.getSortedDownloadFiles().addAll(remainingFiles);
        }
    }

    public static String getFilePath(Context context, String fileName) {
        return PatchFileManager.resolvePath(context, fileName);
    }

    public static String getSdkVersion() {
        return FileGroupUtils.getSdkVersion();
    }

    /**
     * The same instance is returned until setConfig replaces it.
     */
    public static Config getConfig() {
        if (_config == null) {
            _config = new Config();
        }
        return _config;
    }

    public static void setConfig(Config config) {
        // Passing null makes the next getConfig create a fresh default.
        _config = config;
    }

    public static void verifyResource(Context context, ICheckVersionResultHandler handler) {
        verifyResource(context, DEFAULT_GROUP_NAME, handler);
    }

    public static void verifyResource(Context context, String groupName, ICheckVersionResultHandler handler) {
        // With a named group, this skips init and verifies only that group through
        // wrappedCheckVersion, without the default group. A null name runs the full init chain.
        checkVersion(context, groupName, true, handler);
    }

    private static ServiceConnection getDownloaderConnection() {
        if (_downloaderConnection == null) {
            _downloaderConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The listener is attached only when the binding completes, so service events
                    // reach this class from then on.
                    _binder = (NXPatcherDownloadService.ServiceBinder) service;
                    _binder.setListener(_downloaderHandler);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    PatchLogger.info("Downloader is unbound");
                    _binder = null;
                }
            };
        }
        return _downloaderConnection;
    }

    /**
     * Rebuilds the download state before a resume, then hands over to startDownloadInternal on the
     * main thread.
     */
    private static class ResumeAnalyzeTask extends AsyncTask<Void, Void, Void> {
        protected Void analyzeInBackground(Void... arg) {
            // Analysis runs only when a download was started after the last completed resource
            // check, stored groups exist, and the context is still alive. Otherwise the current
            // shared state is reused.
            if (_oldAnalyzing && !_downloadingGroupList.isEmpty() && _contextRef != null && _contextRef.get() != null) {
                Context context = _contextRef.get();
                // File verification is off. Only the completion callback does work: it restores
                // the download order and the downloaded totals.
                _patch.analyze(context, _downloadingGroupList, false, new PatchData.ProgressListener() {
                    @Override
                    public void onProgress(int current, int total) {
                        // Do Nothing.
                    }

                    @Override
                    public void onDownloaded(long prevSize) {
                        setDownloadFiles(_patch.getDownloadTargetFiles().keySet().toArray(new String[0]));
                        _downloadInformation.setDownloadedByte(_patch.getDownloadedSize());
                        _downloadInformation.setDownloadedFileCount(_patch.getDownloadedFileCount());
                    }
                });
            }
            return null;
        }

        protected void onAnalyzeFinished(Void result) {
            super.onPostExecute(result);
            // Without a live context, the resume stops here and the handler is not called.
            if (_contextRef != null && _contextRef.get() != null) {
                startDownloadInternal(_contextRef.get(), _patcherDownloadHandler);
            }
        }

        /**
         * Both AsyncTask hooks just delegate to the named steps above.
         */
        @Override
        protected Void doInBackground(Void... arg) {
            return analyzeInBackground(arg);
        }

        @Override
        protected void onPostExecute(Void result) {
            onAnalyzeFinished(result);
        }
    }

    /**
     * Saves what the download needs on a background thread, then starts and binds the service on
     * the main thread.
     */
    private static class StartDownloadTask extends AsyncTask<Void, Void, Error> {
        protected Error prepareInBackground(final Void... arg) {
            Error error;
            if (_contextRef != null && _contextRef.get() != null) {
                Context context = _contextRef.get();

                // Target entries are collected in the sorted download order for
                // saveDownloadingInfo.
                List<PatchFileInfo> saveFiles = new ArrayList<>();
                for(String item : _patch.getSortedDownloadFiles()) {
                    saveFiles.add(_patch.getDownloadTargetFiles().get(item));
                }

                // All three writes must succeed. The && chain stops at the first failure, skips
                // the rest, and the result becomes a storage error.
                if (
                    FileGroupUtils.storePatchVersion(context, _patch.getPatchVersion(), _downloadingGroupList) &&
                    PatchFileManager.savePatchData(context.getApplicationContext(), _version.getPatch(), true) &&
                    PatchFileManager.saveDownloadingInfo(context, saveFiles)
                ) {
                    PatchLogger.info("Download Files Saved ("+ saveFiles.size() +")");
                    error = null;
                } else {
                    PatchLogger.error("Can't save download config file");
                    error = Error.build(context, Error.CodeCanNotAccessStorage, Error.MessageCanNotAccessStorage);
                }
            } else {
                // The context was collected, so nothing is written.
                error = Error.wrongFormat("Invalid Context");
            }
            return error;
        }

        protected void onPrepared(final Error e) {
            super.onPostExecute(e);
            if (_contextRef != null && _contextRef.get() != null && e == null) {
                Context context = _contextRef.get();

                // Write new informations from download
                Map<String, Object> newInfo = new HashMap<String, Object>();
                // The previous size comes from the download information, while the previous count
                // comes from the patch. _patcherDownloadHandler must be set here, which
                // startDownloadInternal does before it runs this task.
                newInfo.put("com.callalin.pub.bar.patch.size_total", _downloadInformation.getTotalByte());
                newInfo.put("com.callalin.pub.bar.patch.size.prev", _downloadInformation.getDownloadedByte());
                newInfo.put("com.callalin.pub.bar.patch.count.prev", _patch.getDownloadedFileCount());
                newInfo.put("com.callalin.pub.bar.patch.handler.class.name", _patcherDownloadHandler.getClass().getName());

                PatchFileManager.savePrevUpdateInfo(context, newInfo);

                Intent intent = new Intent(context, NXPatcherDownloadService.class);
                intent.setAction("com.callalin.pub.bar.action.DOWNLOAD_START");

                // Start Downloader Service
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                // With flags 0 the bind attaches to the service just started instead of creating
                // one. onServiceConnected then installs the listener.
                context.bindService(intent, getDownloaderConnection(), 0);

                // Marks that a download ran, so a later resume analyzes its groups again.
                _oldAnalyzing = true;
            } else {
                // A failure before the service starts goes only to the handler. No failed report
                // is sent from here.
                BaseDownloadHandler handler = NXPatcher._patcherDownloadHandler;
                Error finalError = null;
                if (e != null) {
                    finalError = e;
                } else {
                    finalError = Error.wrongFormat("Invalid Context");
                }
                finishDownloadWithError(finalError, handler);
            }
        }

        @Override
        protected Error doInBackground(Void... arg) {
            return prepareInBackground(arg);
        }

        @Override
        protected void onPostExecute(Error e) {
            onPrepared(e);
        }
    }

    /**
     * Finalizes a finished download: file bookkeeping runs in the background, then handler
     * notification and unbinding run on the main thread.
     */
    private static class DownloadCompleteTask extends AsyncTask<Void, Void, Map<String, String>> {
        protected Map<String, String> downloadInBackground(Void... arg) {
            Map<String, String> result = null;

            if (_contextRef != null && _contextRef.get() != null) {
                Context context = _contextRef.get();
                Set<String> groups = _downloadingGroupList;

                PatchFileManager.deleteDownloadInfo(context);

                // When _patch is null, the patch data that StartDownloadTask saved is loaded from
                // storage.
                if (NXPatcher._patch == null) {
                    NXPatcher._patch = (Patch) PatchFileManager.loadPatchData(context, true);
                }

                Map<String, Map<String, PatchFileInfo>> patchGroup = NXPatcher._patch.getFiles();

                PatchLogger.info(String.format("Download Complete , Downloaded Group is %s", groups));

                Map<String, PatchFileInfo> updateFileInfos = new HashMap<>();
                // Files of every downloaded group are merged. A name found in two groups keeps the
                // entry of whichever group the set yields last.
                for(String item : groups) {
                    if (patchGroup.get(item) != null) {
                        Map<String, PatchFileInfo> group = patchGroup.get(item);
                        updateFileInfos.putAll(group);
                    }
                }

                Map<String, String> updateFiles = new HashMap<>(updateFileInfos.size());
                result = new HashMap<>(updateFileInfos.size());
                // For each file, its hash is recorded, the result maps the name to its local
                // resource path, and its bundled temp copy is deleted.
                for (String item : updateFileInfos.keySet()) {
                    // copy hashes
                    PatchFileInfo fi = updateFileInfos.get(item);
                    updateFiles.put(item, fi.getHash());
                    result.put(item, PatchFileManager.getResourceFile(context, item).getAbsolutePath());

                    // Clean-up temporary files from download cycle regardless of error status
                    PatchFileManager.deleteBundledResource(context, fi);
                }
                PatchFileManager.saveFileHash(context, updateFiles);

                // Resources outside the patch are removed before the temp data is moved in.
                deleteFilesNotInPatch(context);

                // move downloaded data from temp to data directory
                PatchFileManager.movePatchData(context);

                // store downloaded data to preferences
                PatchFileManager.commitDownloads(context, groups);

                // report to server
                report(NXPatchResultSucceed, null);
            }

            // The result is null when the context was gone; finishDownload passes that on to the
            // handler as the file map.
            return result;
        }

        protected void onDownloadComplete(Map<String, String> result) {
            super.onPostExecute(result);

            // The list is cleared before the handler is notified, so a check started from the
            // handler no longer treats these groups as downloading.
            _downloadingGroupList.clear();

            // Activity is removed by rotation
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }
            if (_patcherDownloadHandler != null) {
                finishDownload(result, _patcherDownloadHandler);
            }

            // The listener is removed and the binder dropped before unbinding, so no further
            // service events reach this class.
            if (_binder != null) {
                _binder.clearListener();
            }
            _binder = null;

            if (_contextRef != null && _contextRef.get() != null) {
                // The shared connection object is passed, the same instance that bindService
                // received.
                _contextRef.get().unbindService(getDownloaderConnection());
            }
        }

        @Override
        protected Map<String, String> doInBackground(Void... arg0) {
            return downloadInBackground(arg0);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            onDownloadComplete(result);
        }
    }

    private static class StopDownloadTask extends AsyncTask<Void, Void, Void> {
        protected Void stopInBackground(final Void... arg) {
            // With a live binder the service is told directly. Without one, a stop intent goes to
            // the service, and binding again restores the listener so onStop can arrive.
            if (_binder != null) {
                _binder.stopDownloads();
            } else {
                // Context Killed
                if (_contextRef != null && _contextRef.get() != null) {
                    Context context = _contextRef.get();
                    Intent intent = new Intent(context, NXPatcherDownloadService.class);
                    intent.setAction("com.callalin.pub.bar.action.DOWNLOAD_STOP");

                    // Binding attaches the listener again; the stop action reaches the service
                    // through startService.
                    context.getApplicationContext().bindService(intent, getDownloaderConnection(), 0);
                    context.getApplicationContext().startService(intent);
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return stopInBackground(arg0);
        }
    }

    private static void storeDownloadingInfo(Context context) {
        // The same preferences file that report reads.
        SharedPreferences prefs = FileGroupUtils.getPreferences(context, "nxpub");
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("start_time", System.currentTimeMillis());

        editor.putLong("total_size", _downloadInformation.getTotalByte());
        editor.putInt("total_count", _downloadInformation.getTotalFileCount());

        editor.putLong("prev_downloaded_size", _downloadInformation.getDownloadedByte());
        editor.putInt("prev_downloaded_count", _downloadInformation.getDownloadedFileCount());

        // Each group's installed version is stored before the download changes it, so the report
        // can send the version it started from.
        if (_downloadingGroupList != null) {
            editor.putStringSet("downloading_group", _downloadingGroupList);

            for (String group : _downloadingGroupList) {
                editor.putInt(group + "_prev_patch_version", FileGroupUtils.getGroupPatchVersion(context, group));
            }
        }

        // apply writes to disk later, but report reads the in-memory preferences, so it sees these
        // values at once.
        editor.apply();
    }

    /**
     * Sends the download result with the stored download statistics to the server
     * @param result
     * @param error
     */
    private static void report(String result, Error error) {
        // Without a live context, nothing is reported.
        if (_contextRef != null && _contextRef.get() != null) {
            Context context = _contextRef.get();
            NetworkRequest.ReportBody body = new NetworkRequest.ReportBody(result, error);
            SharedPreferences prefs = FileGroupUtils.getPreferences(context, "nxpub");
            // Groups and versions come from the stored snapshot, not from the live list, so they
            // still describe the download after the list has been cleared.
            Set<String> groups = prefs.getStringSet("downloading_group", null);
            if (groups != null) {
                body.prevPatchVersions = new JSONArray();
                body.downloadingGroups = new JSONArray();
                for (String group : groups) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put(group, prefs.getInt(group + "_prev_patch_version", 0));
                        body.prevPatchVersions.put(obj);
                        body.downloadingGroups.put(group);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // -1 marks a missing start time. Only positive times are sent.
            long startTime = prefs.getLong("start_time", -1);
            if (startTime > 0) {
                body.startTime = startTime;
            }

            // Sizes cover this session only. For example, a total of 1000, 400 before and 700 now
            // send a total of 600 and a downloaded size of 300.
            long prevDownloadedSize = prefs.getLong("prev_downloaded_size", 0);
            long totalSize = prefs.getLong("total_size", 0) - prevDownloadedSize;
            long downloadedSize = _downloadedSize - prevDownloadedSize;
            // Zero or negative differences are left out of the body.
            if (totalSize > 0) {
                body.totalSize = totalSize;
            }
            if (downloadedSize > 0) {
                body.downloadedSize = downloadedSize;
            }

            int prevDownloadedCount = prefs.getInt("prev_downloaded_count", 0);
            int totalCount = prefs.getInt("total_count", 0) - prevDownloadedCount;
            int downloadedCount = _downloadedCount - prevDownloadedCount;
            if (totalCount > 0) {
                body.totalCount = totalCount;
            }
            if (downloadedCount > 0) {
                body.downloadedCount = downloadedCount;
            }

            // On success, the downloaded values are set to the session totals, whatever the last
            // progress event said.
            if (result.equals(NXPatchResultSucceed)) {
                body.downloadedCount = totalCount;
                body.downloadedSize = totalSize;
            }

            if (_appStates != null) {
                body.appStates = _appStates;
            }
            // The base URL is sent only when a patch with one is loaded.
            if (_patch != null && _patch.getPatchFileBaseUrl() != null) {
                body.baseUrl = _patch.getPatchFileBaseUrl();
            }

            // The callback is null, so the response is not handled.
            new NetworkRequest<>(context, ApiServer.PATCH, ApiEndpoint.REPORT, PatchNetwork.HttpMethod.POST, body, null).send(context);
        }
    }

    /**
     * Requires _patch. The names of all its groups are collected, and resource files outside that
     * set are deleted.
     */
    private static void deleteFilesNotInPatch(Context context) {
        // remove files not listed in the patch data
        Map<String, Map<String, PatchFileInfo>> resources = NXPatcher._patch.getFiles();
        Set<String> targetFileNames = new HashSet<>();
        for (String group : resources.keySet()) {
            targetFileNames.addAll(resources.get(group).keySet());
        }
        PatchFileManager.deleteUnlistedResources(context, targetFileNames);
    }

    /**
     * Extracts the newest suitable main expansion file into the resource directory and records its
     * version, so a file at or below the recorded version is not extracted again.
     */
    private static void unzipOBB(Context context) {
        int obbVersion = 0;
        File obbDir = context.getObbDir();
        if (obbDir != null && obbDir.exists()) {
            List<File> files = PatchFileManager.listAllFiles(obbDir);
            File obbFile = null;
            int unzippedVersion = PatchFileManager.getObbVersion(context);
            if (files != null && !files.isEmpty()) {
                obbVersion = 0;
                // pick the newest main obb that is newer than the unzipped one and not newer than the build
                for (File file : files) {
                    // Only files ending in .obb whose path contains /main. count. The text from
                    // the last /main. is split at dots, and each all-digit piece is read as a
                    // version; main.12.app.obb gives /main, 12, app and obb.
                    if (file.getAbsolutePath().endsWith(".obb") && file.getAbsolutePath().contains("/main.")) {
                        String[] parts = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/main."))
                                .split("\\.");
                        for (String part : parts) {
                            if (part.matches("\\d+")) {
                                int version = Integer.parseInt(part);
                                // A version is taken when it is at least the best so far, above
                                // the unzipped version, and not above the build number. For
                                // example, unzipped 10 and build 12 with files 11, 12 and 13 pick
                                // 12.
                                if (version >= obbVersion && version > unzippedVersion
                                        && FileGroupUtils.getBuildNumber(context) >= version) {
                                    obbFile = file;
                                    obbVersion = version;
                                }
                            }
                        }
                    }
                }
            }
            try {
                if (obbFile != null && obbFile.exists()) {
                    // The version is recorded before extraction starts, so it counts as unzipped
                    // even if extraction throws.
                    PatchFileManager.saveObbVersion(context, obbVersion);
                    PatchLogger.info(String.format("v%d obb is unzipped.", obbVersion));
                    unzipOBBFile(obbFile, PatchFileManager.getResourceDir(context));
                }
            } catch (IOException e) {
                // IO errors are only printed; the caller is not told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams each archive entry into targetDirectory and returns when getNextEntry yields null.
     * Existing files with the same name are overwritten.
     */
    private static void unzipOBBFile(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                ZipEntry entry = zipStream.getNextEntry();
                if (entry == null) {
                    return;
                }
                // Entry names may contain folders; these become subfolders of the target
                // directory.
                File file = new File(targetDirectory, entry.getName());
                File directory;
                if (entry.isDirectory()) {
                    directory = file;
                } else {
                    directory = file.getParentFile();
                }
                // An existing directory passes. A directory that cannot be created aborts the
                // whole extraction with FileNotFoundException.
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + directory.getAbsolutePath());
                }
                if (!entry.isDirectory()) {
                    FileOutputStream outStream = new FileOutputStream(file);
                    try {
                        while (true) {
                            // read returns -1 at the end of the current entry, not at the end of
                            // the archive.
                            int read = zipStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outStream.write(buffer, 0, read);
                        }
                    } finally {
                        // Closing in finally releases the file even when a read or write throws
                        // partway through an entry.
                        outStream.close();
                    }
                }
            }
        } finally {
            zipStream.close();
        }
    }

    /**
     * Lazily creates the background handler used for version and resource checks
     * @return
     */
    static Handler getCheckVersionHandlerThread() {
        // The thread is created on first use and kept for the life of the process. Everything
        // posted runs on it in order.
        if (_checkVersionHandlerThread == null) {
            HandlerThread checkVersionHandlerThread = new HandlerThread("com.callalin.pub.bar.versioncheck");
            checkVersionHandlerThread.start();
            _checkVersionHandlerThread = new Handler(checkVersionHandlerThread.getLooper());
        }
        return _checkVersionHandlerThread;
    }

    @Deprecated
    public static void checkVersion(final Context context, final ICheckVersionResultHandler handler) {
        checkVersion(context, false, handler);
    }

    @Deprecated
    public static void checkVersion(final Context context, final String groupName, final ICheckVersionResultHandler handler) {
        checkVersion(context, groupName, false, handler);
    }

    @Deprecated
    public static void checkVersion(final Context context, final String groupName, final boolean fileVerify, final ICheckVersionResultHandler handler) {
        if (handler != null) {
            // A null single group falls back to the full init chain. A named group skips init and
            // leaves out the default group.
            if (groupName == null) {
                checkVersion(context, fileVerify, handler);
            } else {
                wrappedCheckVersion(context, new String[]{groupName}, fileVerify, false, handler);
            }
        }
    }

    @Deprecated
    public static void checkVersion(final Context context, final boolean fileVerify, final ICheckVersionResultHandler handler) {
        if (handler != null) {
            // Full chain: init, then CheckVersionInitHandler, then checkBuild, then
            // CheckBuildCallback, then a resource check of the default group. Any step's error
            // ends at handler.onError.
            init(context, new CheckVersionInitHandler(context, handler, fileVerify));
        }
    }

    @Deprecated
    public static void checkVersion(final Context context, final String[] groupName, final ICheckVersionResultHandler handler) {
        checkVersion(context, groupName, false, handler);
    }

    @Deprecated
    public static void checkVersion(final Context context, final String[] groupName, final boolean fileVerify, final ICheckVersionResultHandler handler) {
        if (handler != null) {
            if (groupName == null) {
                checkVersion(context, fileVerify, handler);
            } else {
                wrappedCheckVersion(context, groupName, fileVerify, false, handler);
            }
        }
    }

    /**
     * for Compatibility checkversion --> use checkresource
     * @param context
     * @param groupName
     * @param fileVerify
     * @param includeDefault
     * @param handler
     */
    static void wrappedCheckVersion(final Context context, final String[] groupName, final boolean fileVerify, final boolean includeDefault, final ICheckVersionResultHandler handler) {
        // Adapts the resource-check callbacks to the legacy handler. The result object is the
        // shared PatchInformation, which reads the static state the check has just set.
        checkResource(context, groupName, fileVerify, includeDefault, new ICheckResourceHandler() {
            /**
             * Passes the resource check progress to the checkVersion handler
             * @param current
             * @param total
             */
            @Override
            public void onCheckResourceProgress(int current, int total) {
                handler.onProgress(current, total);
            }

            /**
             * Converts the checkResource result to the checkVersion result
             * @param patchStatus status of patch
             * @param downloadInformation download information
             * @param error error
             */
            @Override
            public void onCheckResourceResult(PatchStatus patchStatus, DownloadInformation downloadInformation, Error error) {
                if (error != null) {
                    // The init-missing error keeps its code but gets a message that points legacy
                    // callers at checkVersion.
                    if (error._code == Error.CodeInitMethodNotCalled) {
                        Error checkVersionError = new Error(Error.CodeInitMethodNotCalled, "NXPatcher checkVersion Method has not been called. Please Call checkVersion first.");
                        handler.onError(checkVersionError);
                    } else {
                        handler.onError(error);
                    }
                } else {
                    if (_patchInfo == null) _patchInfo = new PatchInformation();
                    handler.onResult(_patchInfo);
                }
            }
        });
    }

    /**
     * The caller must hold _checkVersionInProgress. Every path ends in finishInit, either directly
     * or after the patch data download.
     */
    static void requestCheckVersionAPI(final Context context, final IPatcherInitHandler handler) {
        new NetworkRequest<>(
                context, ApiServer.PATCH, ApiEndpoint.VERSION_CHECK, PatchNetwork.HttpMethod.POST, new NetworkRequest.CheckVersionBody(),
                new PatchNetwork.ResponseCallback() {
                    @Override
                    public void onResponse(final HttpResponse response) {
                        // Don't need to Clear Contexts variables.
                        Context applicationContext = context.getApplicationContext();

                        _contextRef = new WeakReference<>(applicationContext);

                        if (response.getError() != null) {
                            // A server-side failure switches to the static version and group
                            // endpoints. Other errors end init with the error mapped from the HTTP
                            // status.
                            if (response.getError().getCode() == Error.CodeServerFailed) {
                                staticCheckVersion(applicationContext, handler);
                            } else {
                                final Error checkVersionError = Error.build(applicationContext, response.getStatusCode(), response.getError());
                                finishInit(false, checkVersionError, handler);
                            }
                        } else {
                            // A successful response replaces _version and _patch even if an
                            // earlier init had set them.
                            _version = new VersionInfo(applicationContext, response);

                            NXPatcher._patch = _version.getPatch();
                            // A response without a patch still ends init; checkBuild can use it.
                            if(NXPatcher._patch != null) {
                                _buildStatus = new BuildStatus(applicationContext, _version);

                                // Init reports success only after the patch's data has been
                                // downloaded.
                                downloadPatchData(applicationContext, handler);
                            } else {
                                finishInit(true, null, handler);
                            }
                        }
                    }
                }
        ).send(context.getApplicationContext());
    }

    /**
     * First step of the fallback: the static version JSON is fetched with GET, then the group data
     * is requested. A missing body counts as a failure.
     */
    private static void staticCheckVersion(final Context context, final IPatcherInitHandler handler) {
        new NetworkRequest<JSONObject>(
                context, ApiServer.PATCH, ApiEndpoint.STATIC_VERSION_CEHCK, PatchNetwork.HttpMethod.GET, null,
                new PatchNetwork.ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response.getError() == null && response.getBody() != null) {
                            JSONObject staticCheckVersionResponse = response.getBody();
                            requestGroupVersionData(context, staticCheckVersionResponse, handler);
                        } else {
                            final Error checkVersionError = Error.build(context, response.getStatusCode(), response.getError());
                            finishInit(false, checkVersionError, handler);
                        }
                    }
                }
        ).send(context);
    }

    /**
     * Second step of the fallback: the static and group responses together build VersionInfo, and
     * the flow then continues like the normal path.
     */
    private static void requestGroupVersionData(final Context context, final JSONObject staticResponse, final IPatcherInitHandler handler) {
        new NetworkRequest<JSONObject>(
                context, ApiServer.PATCH, ApiEndpoint.GROUP, PatchNetwork.HttpMethod.GET, null,
                new PatchNetwork.ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        Context applicationContext = context.getApplicationContext();
                        if (response.getError() == null && response.getBody() != null) {
                            JSONObject groupResponse = response.getBody();
                            PatchLogger.info("Static CheckVersion Response" + "\n" + staticResponse.toString());
                            PatchLogger.info("Group Response" + "\n" + groupResponse.toString());

                            _version = new VersionInfo(context, staticResponse, groupResponse);

                            NXPatcher._patch = _version.getPatch();
                            if(NXPatcher._patch != null) {
                                _buildStatus = new BuildStatus(applicationContext, _version);

                                downloadPatchData(applicationContext, handler);
                            } else {
                                finishInit(true, null, handler);
                            }
                        } else {
                            final Error checkVersionError = Error.build(applicationContext, response.getStatusCode(), response.getError());
                            finishInit(false, checkVersionError, handler);
                        }
                    }
                }
        ).send(context);
    }

    /**
     * The patch fetches its own data. On success, resource files no longer listed are deleted
     * before init reports success.
     */
    private static void downloadPatchData(final Context context, final IPatcherInitHandler handler) {
        _patch.downloadPatchData(context, new PatchData.PatchCallback() {
            @Override
            public void onPatchComplete(Error error) {
                if (error != null) {
                    finishInit(false, error, handler);
                } else {
                    // remove files that are no longer part of the patch
                    deleteFilesNotInPatch(context);
                    finishInit(true, null, handler);
                }
            }
        });
    }

    private static void finishCheckBuild(BuildStatus info, Error error, final ICheckBuildHandler handler) {
        // The flag is cleared before the callback, so a handler can start the next check from
        // inside it; CheckBuildCallback relies on this.
        _checkVersionInProgress = false;
        handler.onCheckBuildResult(info, error);
    }

    static void finishCheckResource(PatchStatus info, DownloadInformation value, Error error, final ICheckResourceHandler handler) {
        _checkVersionInProgress = false;
        handler.onCheckResourceResult(info, value, error);
    }

    private static void finishInit(boolean result, Error error, final IPatcherInitHandler handler) {
        _checkVersionInProgress = false;
        handler.onInitResult(result, error);
    }

    /**
     * Legacy handlers get only the file map. New handlers also get the patch version, 0 without a
     * patch, and a null error.
     */
    private static void finishDownload(Map<String, String> files, BaseDownloadHandler handler) {
        if(handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler)handler).onComplete(files);
        } else if (handler instanceof IDownloadHandler) {
            int version = (_patch != null) ? _patch.getPatchVersion() : 0;
            ((IDownloadHandler)handler).onComplete(files, version, null);
        }
    }

    /**
     * Legacy handlers get the error with no file info. New handlers get a completion with a null
     * map, the patch version and the error.
     */
    private static void finishDownloadWithError(Error error, BaseDownloadHandler handler) {
        if(handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler)handler).onError(error, null);
        } else if (handler instanceof IDownloadHandler) {
            int version = (_patch != null) ? _patch.getPatchVersion() : 0;
            ((IDownloadHandler)handler).onComplete(null, version, error);
        }
    }

    @Deprecated
    @Keep
    public interface ICheckVersionResultHandler {
        /**
         * Callback for Check patch and preparing SDK to get ready for download
         * @param info Information of patch
         */
        void onResult(PatchInformation info);

        /**
         * Provide progress of loading patch files
         * @param max  Linear Max
         * @param current  Linear Current
         */
        void onProgress(int max, int current);

        /**
         * In case server returns error or checking process interrupted
         * @param error
         */
        void onError(Error error);
    }

    /**
     * Legacy download callbacks. Every dispatch tests for this type before IDownloadHandler, so a
     * handler implementing both is treated as legacy.
     */
    @Deprecated
    @Keep
    public interface IDownloadResultHandler extends BaseDownloadHandler {
        void onComplete(Map<String, String> files);
        void onProgress(PatchInformation info);
        void onError(Error error, FilesInfo filesInfo);
        void onDownloaded(String targetFile, String targetPath);
        void onStop();
    }

    /**
     * Success, failure and stop all arrive through onComplete. A null error means success, and a
     * stop brings CodeUserCanceled with a null map.
     */
    @Keep
    public interface IDownloadHandler extends BaseDownloadHandler {
        /**
         * files : key -> filename , value -> filepath<br><br>
         * patchVersion : patch version<br><br>
         * error : occurred error<br>
         *
         * @param files
         * @param patchVersion
         * @param error
         */
        void onComplete(Map<String, String> files, int patchVersion, Error error);

        /**
         * Called while downloading with the current progress
         *
         * @param downloadInformation
         */
        void onDownloadProgress(DownloadInformation downloadInformation);

        void onFileDownloaded(String targetFile, String targetPath);
    }

    /**
     * On success, result is true and error is null. On failure, result is false with the error,
     * which can be null when the response carried no error info.
     */
    @Keep
    public interface IPatcherInitHandler {
        void onInitResult(boolean result, Error error);
    }

    /**
     * Marker type. It is stored as the download handler and narrowed with instanceof to one of the
     * two handler interfaces.
     */
    interface BaseDownloadHandler {
    }

    /**
     * Called on the check thread, not the main thread.
     */
    @Keep
    public interface ICheckBuildHandler {
        void onCheckBuildResult(BuildStatus buildStatus, Error error);
    }

    @Keep
    public interface ICheckResourceHandler {
        void onCheckResourceProgress(int max, int current);
        void onCheckResourceResult(NXPatcher.PatchStatus patchStatus, NXPatcher.DownloadInformation downloadInformation, Error error);
    }

    /**
     * View over the static fields. Each getter reads the shared state at call time, so values
     * change as checks and downloads run, and the state from init and a resource check must
     * already be set.
     */
    @Keep
    public static class PatchInformation  {
        private PatchInformation() {
        }

        /**
         * Return the build status
         * @see Status.Build
         */
        public Status.Build getBuildStatus() {
            return _buildStatus.getStatus();
        }

        public Status.Patch getPatchStatus() {
            return _patchStatus.getStatus();
        }

        /**
         * Return currently processing download sizes
         * @return {@link NXPatcherDownloadSize} - currently processing download size of current patch
         */
        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return _downloadInformation.getCurrentDownloadSize();
        }

        /**
         * Return downloaded byte sizes
         * @return download size
         */
        public long getDownloadedByte() {
            return _downloadInformation.getTotalDownloadSize().getDownloadedByte();
        }

        /**
         * Return downloaded file counts
         * @return download file counts
         */
        public int getDownloadedFileCount() {
            return _downloadInformation.getTotalDownloadSize().getDownloadedFileCount();
        }

        /**
         * Return total byte size of currently available patch
         */
        public long getTotalByte() {
            return _downloadInformation.getTotalDownloadSize().getTotalByte();
        }

        /**
         *
         * @return {@link NXPatcherDownloadSize} - Total byte sizes of currently available patch
         */
        public NXPatcherDownloadSize getTotalDownloadSize() {
            return _downloadInformation.getTotalDownloadSize();
        }

        /**
         * Returns total files count for currently available patch
         * @see NXPatcherDownloadSize
         * @return Total file count of patch
         */
        public int getTotalFileCount() {
            return _downloadInformation.getTotalDownloadSize().getTotalFileCount();
        }
    }

    /**
     * Keeps two size views: total includes earlier sessions, and current subtracts the previous
     * amount. Set the previous values first, because each setter subtracts the previous value
     * current at that moment. For example, previous 400, total 1000 and downloaded 700 give a
     * current total of 600 and a current downloaded amount of 300.
     */
    @Keep
    public static class DownloadInformation {
        // sizes of the current download, without what was downloaded before
        private NXPatcherDownloadSize currentDownloadSize = new NXPatcherDownloadSize();
        private NXPatcherDownloadSize totalDownloadSize = new NXPatcherDownloadSize();
        /**
         * Maps each requested group name to its installed patch version at check time; the default
         * group is not added here.
         */
        private Map<String, Integer> downloadGroup = new HashMap<>();
        private long _prevDownloadedByte;
        private int _prevDownloadedFileCount;

        /**
         * Stays 0 when no patch was loaded at check time.
         */
        private int targetPatchVersion = 0;

        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return this.currentDownloadSize;
        }

        public Map<String, Integer> getDownloadGroup() {
            return this.downloadGroup;
        }

        public long getDownloadedByte() {
            return this.totalDownloadSize.getDownloadedByte();
        }

        public int getDownloadedFileCount() {
            return this.totalDownloadSize.getDownloadedFileCount();
        }

        public int getTargetPatchVersion() {
            return this.targetPatchVersion;
        }

        public long getTotalByte() {
            return this.totalDownloadSize.getTotalByte();
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            return totalDownloadSize;
        }

        public int getTotalFileCount() {
            return this.totalDownloadSize.getTotalFileCount();
        }

        long getPrevDownloadedByte() {
            return this._prevDownloadedByte;
        }

        int getPrevDownloadedFileCount() {
            return this._prevDownloadedFileCount;
        }

        void addDownloadGroupInfo(String group, int patchVersion) {
            this.downloadGroup.put(group, patchVersion);
        }

        void setDownloadedByte(long bytes) {
            totalDownloadSize.setDownloadedByte(bytes);
            currentDownloadSize.setDownloadedByte(bytes - _prevDownloadedByte);
        }

        void setDownloadedFileCount(int count) {
            totalDownloadSize.setDownloadedFileCount(count);
            currentDownloadSize.setDownloadedFileCount(count - _prevDownloadedFileCount);
        }

        void setPrevDownloadedByte(long bytes) {
            this._prevDownloadedByte = bytes;
        }

        void setPrevDownloadedFileCount(int count) {
            this._prevDownloadedFileCount = count;
        }

        void setTargetPatchVersion(int version) {
            this.targetPatchVersion = version;
        }

        void setTotalByte(long bytes) {
            totalDownloadSize.setTotalByte(bytes);
            currentDownloadSize.setTotalByte(bytes - _prevDownloadedByte);
        }

        void setTotalFileCount(int count) {
            totalDownloadSize.setTotalFileCount(count);
            currentDownloadSize.setTotalFileCount(count - _prevDownloadedFileCount);
        }
    }

    @Keep
    public static class Status {
        /**
         * Latest when the build number reaches the latest build, UpdateAvailable when it reaches
         * at least the minimum, UpdateNeeded below that. Error is only set explicitly when init is
         * missing.
         */
        @Keep
        public enum Build {
            Error(-1),
            Latest(0),
            UpdateNeeded(1),
            UpdateAvailable(2);

            private final int code;

            private Build(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

        /**
         * Downloading means the service is running for exactly the requested groups. Paused means
         * every requested group has a partial download of the current patch version. Error is only
         * set explicitly.
         */
        @Keep
        public enum Patch {
            Error(-1),
            Latest(0),
            UpdateNeeded(1),
            Downloading(2),
            Paused(3);

            private final int code;

            private Patch(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }
    }

    @Keep
    public static class PatchStatus {
        private Status.Patch _patchStatus;

        /**
         * Used for error results; the status stays null until setStatus.
         */
        private PatchStatus() {

        }
        /**
         * PatchStatus Constructor if groups set - check status with multiple group
         *
         * @param context
         * @param version
         * @param groups
         */
        PatchStatus(Context context, VersionInfo version, @NonNull Set<String> groups) {
            // Order matters: a missing patch or all groups up to date gives Latest even while the
            // service runs. Downloading needs the exact group set. For example, a service running
            // for default and a request for default and ui give UpdateNeeded.
            if(version.getPatch() == null || checkLatest(context, groups, version)) {
                _patchStatus = Status.Patch.Latest;
            } else if(NXPatcherDownloadService.isDownloading()) {
                if(groups.equals(NXPatcher._downloadingGroupList))
                    _patchStatus = Status.Patch.Downloading;
                else
                    _patchStatus = Status.Patch.UpdateNeeded;
            } else if(checkPaused(context, groups, version)) {
                _patchStatus = Status.Patch.Paused;
            } else {
                _patchStatus = Status.Patch.UpdateNeeded;
            }
        }

        /**
         * @param context
         * @param groups
         * @param version
         * @return true if every group has the patch version
         */
        private boolean checkLatest(Context context, Set<String> groups, VersionInfo version) {
            // Every group must be at the patch version. For example, patch 5 with groups at 5 and
            // 4 is not latest, while an empty set counts as latest.
            boolean retval = true;
            int patchVersion = version.getPatch().getPatchVersion();

            for (String group : groups) {
                if (patchVersion != FileGroupUtils.getGroupPatchVersion(context, group)) {
                    retval = false;
                    break;
                }
            }

            return retval;
        }

        /**
         * @param context
         * @param groups
         * @param version
         * @return true if every group has a paused download of the patch version
         */
        private boolean checkPaused(Context context, Set<String> groups, VersionInfo version) {
            // -받아야 하는 거랑 버젼이  다르면 지워
            boolean retval = false;

            // _patch 가 없으면 감지 불가...
            if (version.getPatch() != null) {
                // Starts as paused and checks every group without stopping early. A group whose
                // downloading version is 0 clears the result. A positive version from another
                // patch also clears it and deletes that group's temp files. For example, patch 5
                // with groups at 5 and 3 deletes the second group's temp files and returns false.
                retval = true;

                for (String group : groups) {
                    int deltaVersion = FileGroupUtils.getDownloadingPatchVersion(context, group);
                    if (deltaVersion == 0) {
                        retval = false;
                    } else if (deltaVersion > 0) {
                        if (deltaVersion != version.getPatch().getPatchVersion()) {
                            PatchFileManager.deleteTempFile(context, group);
                            retval = false;
                        }
                    }
                }
            }

            return retval;
        }

        public Status.Patch getStatus() {
            return _patchStatus;
        }

        void setStatus(Status.Patch newStatus) {
            this._patchStatus = newStatus;
        }
    }

    @Keep
    public static class BuildStatus {
        private Status.Build _buildStatus;

        /**
         * Used for error results; the status stays null until setStatus.
         */
        private BuildStatus() {
        }

        BuildStatus(final Context context, final VersionInfo info) {
            int versionCode = FileGroupUtils.getBuildNumber(context);
            // For example, app build 15 with latest 20 and a stored minimum of 10 gives
            // UpdateAvailable, build 8 gives UpdateNeeded, and build 20 gives Latest.
            if (info.getLatestBuildNumber() <= versionCode) {
                _buildStatus = Status.Build.Latest;
            } else if (_version.getMinBuildNumber() <= versionCode) {
                _buildStatus = Status.Build.UpdateAvailable;
            } else {
                _buildStatus = Status.Build.UpdateNeeded;
            }
        }

        private void setStatus(final Status.Build status) {
            _buildStatus = status;
        }

        public Status.Build getStatus() {
            return _buildStatus;
        }

    }

    /**
     * Count and total size are computed once from the failed files at construction.
     */
    @Keep
    public static class FilesInfo {
        private int _count;
        private long _size;
        private List<PatchFileInfo> _files;

        FilesInfo(List<PatchFileInfo> files) {
            this._files = files;
            this._count = this._files.size();

            for (PatchFileInfo fi : _files) {
                this._size += fi.getResourceSize();
            }
        }

        public int getCount()  { return this._count; }
        public long getSize()  { return this._size; }
    }

    static class PatchFileInfo extends PatchResourceEntry {
        PatchFileInfo(Context context, String groupName, JSONObject obj) {
            super(context, groupName, obj);
        }
    }

    @Keep
    static class Patch extends PatchData {
        Patch(Context context, JSONObject obj) {
            super(context, obj);
        }

        @Override
        Map<String, PatchFileInfo> getDownloadTargetFiles() {
            return super.getDownloadTargetFiles();
        }

        @Override
        Map<String, Map<String, PatchFileInfo>> getFiles() {
            return super.getFiles();
        }
    }

    /**
     * The two constructors match the two init paths: a normal version response, or the static
     * response combined with group data.
     */
    private static class VersionInfo extends BuildInfo {
        VersionInfo(Context context, HttpResponse response) {
            super(context, response);
        }

        VersionInfo(Context context, JSONObject staticResponse, JSONObject groupResponse) {
            super(context, staticResponse, groupResponse);
        }
    }

    /**
     * Resource options used by Config
     */
    @Keep
    public static class ResourceConfig {
        /**
         * Used as parameter of Config.setTextureFormat method
         */
        @SuppressWarnings("unused")
        @Keep
        public enum TextureFormat {
            /**
             * getValue gives the text stored in Config and sent as config_texture_format.
             */
            ETC("etc"), ETC1("etc1"), ETC1A("etc1-alpha"), PVRTC("pvrtc"), ATC("atc"), ASTC("astc"), ETC2("etc2"), DXT("dxt");

            private final String format;

            TextureFormat(String format) {
                this.format = format;
            }

            public String getValue() {
                return this.format;
            }
        }

    }

    @Keep
    public static class Config {

        /**
         * Parameters for NXPatcher#setConfig(Config)
         * @see NXPatcher#setConfig(Config)
         */
        private boolean autoMoveToMarket       = false;
        private String appId                   = null;
        /**
         * Number of concurrent downloads, sent as max_download.
         */
        private int conDownload                = 20;
        private boolean allowCellular          = true;
        private String downloadCompletedMessage= null;
        private String downloadProgressMessage = null;
        private File fileRoot                  = null;
        private boolean debugMode              = false;
        private String language                = null;
        private String textureFormat           = null;
        /**
         * 0 means unset, and toJson then leaves it out.
         */
        private int qualityLevel               = 0;
        private String streamingAssetsPath     = null;
        /**
         * Multiplier applied to the remaining bytes when startDownload checks free space. At 1,
         * exactly the remaining size must be free.
         */
        private double storageRate             = 1d;

        /**
         * This is an internal variable, so passing in the setConfig() method has no effect.
         * Checks {@code debug.com.nexon.pub.bar} 's value as true(case insensitive) and turn on debug mode.
         * Turn on debug mode -> Provides debug logs and messages
         */
        private boolean systemDebug = false;

        /**
         * The default messages follow the device language: Korean for ko, English otherwise. {p}
         * is the progress placeholder.
         */
        private Config() {
            if (this.getDownloadCompletedMessage() == null) {
                if (Locale.getDefault().getLanguage().equals("ko")) {
                    this.setDownloadCompletedMessage("다운로드가 완료되었습니다.");
                } else {
                    this.setDownloadCompletedMessage("Download is complete.");
                }
            }
            if (this.getDownloadProgressMessage() == null) {
                if (Locale.getDefault().getLanguage().equals("ko")) {
                    this.setDownloadProgressMessage("다운로드가 {p} 완료되었습니다.");
                } else {
                    this.setDownloadProgressMessage("{p} Download in progress");
                }
            }

            // Check 안드로이드 시스템 debug variable 을 Turn on
            try {
                String SYSTEM_PROPERY_PREFIX = "debug.com.nexon.pub.bar";
                String debugValue = FileGroupUtils.getSystemProperty(SYSTEM_PROPERY_PREFIX);
                // Only the text true, in any case, turns system debug on. Any failure while
                // reading the property leaves it off.
                this.systemDebug = "true".equalsIgnoreCase(debugValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Every factory starts from the same defaults, including the localized messages and the
         * system debug flag.
         */
        public static Config make(File fileRoot) {
            Config newConfig = new Config();
            newConfig.setFileRoot(fileRoot);

            return newConfig;
        }

        public static Config make(File fileRoot, boolean autoMoveToMarket, String appId) {
            Config newConfig = new Config();
            newConfig.autoMoveToMarket = autoMoveToMarket;
            newConfig.setFileRoot(fileRoot);
            newConfig.setAppId(appId);

            return newConfig;
        }

        public static Config make(boolean autoMoveToMarket) {
            Config newConfig = new Config();
            newConfig.autoMoveToMarket = autoMoveToMarket;
            return newConfig;
        }

        public static Config make(String appId) {
            Config newConfig = new Config();
            newConfig.setAppId(appId);

            return newConfig;
        }

        public boolean getAllowCellular() {
            return this.allowCellular;
        }

        public String getAppId() {
            return appId;
        }
        /**
         * Return whether moving to market automatically is enabled
         */
        public boolean getAutoMoveToMarket() {
            return autoMoveToMarket;
        }

        public int getConcurrentNumber() {
            return this.conDownload;
        }

        public String getDownloadCompletedMessage() {
            return this.downloadCompletedMessage;
        }

        public String getDownloadProgressMessage() {
            return this.downloadProgressMessage;
        }

        public File getFileRoot() {
            return fileRoot;
        }

        public String getLanguage() {
            return this.language;
        }

        public int getQualityLevel() {
            return this.qualityLevel;
        }

        public double getStorageRate() {
            return this.storageRate;
        }

        public String getStreamingAssetsPath() {
            return this.streamingAssetsPath;
        }

        public String getTextureFormat() {
            return this.textureFormat;
        }

        public boolean isDebugMode() {
            // Config 에서 설정하든, 시스템 debug prop 를 켜든 하면 켜지게 된다.
            return this.debugMode || this.systemDebug;
        }

        /**
         * Configure to allow downloading and playing patch files at cellular networks
         * Default Value is {@code true}
         * @param enable  Switch for allowing cellular patch
         */
        public void setAllowCellular(boolean enable) {
            this.allowCellular = enable;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * Configure to automatically move to market after {@code checkBuild }
         * Default Value is {@code false}
         * @param enable  Switch for auto move to market
         */
        public void setAutoMoveToMarket(boolean enable) {
            this.autoMoveToMarket = enable;
        }

        /**
         * Configure number of concurrently downloaded files
         * Default Value is {@code 20}
         * @param number   Number of concurrent numbers
         */
        public void setConcurrentNumber(int number) {
            this.conDownload = number;
        }

        /**
         * Configure to display debug logs and information
         * Default Value is {@code false}
         * @param enable  Switch for displaying debugging messages
         */
        public void setDebugMode(boolean enable) {
            this.debugMode = enable;
        }

        /**
         * Configure shown messages when downloaded
         *
         * @param downloadCompletedMessage    String of displaying message
         */
        @SuppressWarnings("unused")
        public void setDownloadCompletedMessage(String downloadCompletedMessage) {
            this.downloadCompletedMessage = downloadCompletedMessage;
        }

        /**
         * Configure shown messages, when downloading<br>
         * {@code{p} is Placeholder for percentage number of downloaded file    }
         *
         * @param downloadProgressMessage   String of displaying message
         */
        @SuppressWarnings("unused")
        public void setDownloadProgressMessage(String downloadProgressMessage) {
            this.downloadProgressMessage = downloadProgressMessage;
        }

        /**
         * Set File Root
         * @param fileRoot
         */
        public void setFileRoot(File fileRoot) {
            this.fileRoot = fileRoot;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setQualityLevel(int qualityLevel) {
            this.qualityLevel = qualityLevel;
        }

        public void setStorageRate(double storageRate) {
            this.storageRate = storageRate;
        }

        public void setStreamingAssetsPath(String streamingAssetsPath) {
            this.streamingAssetsPath = streamingAssetsPath;
        }

        @SuppressWarnings("unused")
        public void setTextureFormat(ResourceConfig.TextureFormat textureFormat) {
            // The String overload accepts null to clear the format.
            this.textureFormat = textureFormat.getValue();
        }

        public void setTextureFormat(String textureFormat) {
            this.textureFormat = textureFormat;
        }

        /**
         * Keys whose value is null, or 0 for the quality level, are left out. A JSONException is
         * only printed, and the data gathered so far is returned.
         */
        JSONObject toJson() {
            JSONObject data = new JSONObject();

            try {
                data.put("max_download", conDownload);
                data.put("auto_market", autoMoveToMarket);
                if (fileRoot != null)
                    data.put("file_root", fileRoot.getAbsolutePath());
                if (appId != null)
                    data.put("app_id", appId);
                if (downloadCompletedMessage!= null)
                    data.put("msg_complete", downloadCompletedMessage);
                if (downloadProgressMessage != null)
                    data.put("msg_progress", downloadProgressMessage);
                data.put("allow_cell", allowCellular);

                // compatibility format
                if (language != null)
                    data.put("config_language", language);
                if (textureFormat != null)
                    data.put("config_texture_format", textureFormat);
                if (qualityLevel != 0)
                    data.put("config_quality_level", qualityLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return data;
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public static class Error {
        /**
         * Client error codes. The HTTP constructor maps server codes into this set.
         */
        public final static int CodeTimeout = 80001;
        public final static int CodeNoConnection = 80002;
        public final static int CodeAuthFail = 80003;
        public final static int CodeServerFailed = 80004;
        public final static int CodeHTTPURLConnectionError = 80005;
        public final static int CodeUserCanceled = 80006;
        public final static int CodeWrongFormat = 80101;
        public final static int CodeServiceDenied = 80102;
        public final static int CodeNotEnoughSpace = 80103;
        public final static int CodeUnsupportedMarket = 80104;
        public final static int CodeUnregisteredVersion = 80105;
        public final static int CodeAlreadyLatest = 80106;
        public final static int CodeCanNotAccessStorage = 80107;
        public final static int CodeDownloadsFail = 80108;
        public final static int CodeDownloaderBusy = 80109;
        public final static int CodeWrongGroupName = 80110;
        public final static int CodeWrongConfigSetting = 80111;
        public final static int CodeInappropriateStatus = 80112;
        public final static int CodeUnregisteredPatchResources = 80115;
        public final static int CodeDontExistsAvailablePatch = 80116;
        public final static int CodeUsableSpaceZero = 80117;
        public final static int CodeTooLargeToDownload = 80118;
        public final static int CodeETC = 80099;
        public final static int CodeInitMethodNotCalled = 80119;

        public final static String MessageTimeout = "Timeout";
        public final static String MessageNoConnection = "Connection Error";
        public final static String MessageServerFailed = "Server Error - ";
        public final static String MessageHTTPURLConnectionError = "The response from the HTTP URL connection is abnormal.";
        public final static String MessageUserCanceled = "User canceled download.";
        public final static String MessageUnregisteredVersion = "Unregisterd Version";
        public final static String MessageAlreadyLatest = "Already updated the latest version";
        public final static String MessageCanNotAccessStorage = "Can't access storage";
        public final static String MessageDownloaderBusy = "Downloader is currently in use.";
        public final static String MessageWrongGroupName = "Using Group Name that is not set in console.";
        public final static String MessageWrongConfigSetting = "There is not enough Config Setting for Using NXPatcher.";
        public final static String MessageNeedUpdate = "The Build must be updated first";
        public final static String MessageUsableSpaceZero = "The free space of the device is 0. Patch Directory did not create for unknown issue.";
        public final static String MessageNotEnoughSpace = "Not enough free space";
        public final static String MessageTooLargeToDownload = "The file size is too large to download. The file size can not exceed INT_MAX Byte.";
        public final static String MessageInitMethodNotCalled = "NXPatcher Init Method has not been called. Please Call Init first.";

        /**
         * Package-private so wrappedCheckVersion can compare it directly.
         */
        int _code = 0;
        private String _msg;

        private Error(int code, String msg) {
            this._code = code;
            this._msg = msg;
        }

        // 400
        private int error400(Context context, int code) {
            // Maps the server's own code inside a 400 response. Unknown codes become CodeETC, and
            // the context is not used.
            switch (code) {
                case 90101:
                case 90102:
                    return CodeWrongFormat;
                case 90103: // unsupported Market
                    return CodeUnsupportedMarket;
                case 90104: // unregistered version
                    return CodeUnregisteredVersion;
                case 90001:
                case 90002:
                    return CodeWrongFormat;
                case 90106:
                    return CodeUnregisteredPatchResources;
                case 90107:
                    return CodeDontExistsAvailablePatch; // no available patch
                default:
                    return CodeETC;
            }
        }

        private Error(Context context, int code, HttpResponse.ErrorInfo error) {
            // The message keeps the server's code and text, joined by a colon. The code depends on
            // the HTTP status: 400 is mapped by server code, 401 is auth failure, 403 is denied,
            // and anything else is server failure.
            this._msg = error.getCode() + ":" + error.getMessage();
            switch (code) {
                case 400:
                    this._code = error400(context, error.getCode());
                    break;
                case 401:
                    this._code = CodeAuthFail;
                    break;
                case 403:
                    this._code = CodeServiceDenied;
                    break;
                default:
                    this._code = CodeServerFailed;
                    break;
            }
        }

        static Error build(Context context, int code, HttpResponse.ErrorInfo error) {
            // Null error info gives null. A positive HTTP status uses the mapping constructor;
            // otherwise the server's code and message are kept as they are.
            return (error != null) ? ((code > 0) ? new Error(context, code, error) : new Error(error.getCode(), error.getMessage())) : null;
        }

        static Error build(Context context, int code, String msg) {
            // A null or empty message gives null instead of an Error.
            return (msg != null && msg.length() > 0) ? new Error(code, msg) : null;
        }

        static Error wrongFormat(String msg) {
            return new Error(CodeWrongFormat, msg);
        }

        public int getCode()   { return _code; }
        public String getMessage()  { return _msg; }

        JSONObject toJson() {
            JSONObject data = new JSONObject();
            try {
                data.put("code", this.getCode());
                data.put("message", this.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public  String toString() {
            return "Error : " + _msg + " (" + _code + ")";
        }
    }
}
