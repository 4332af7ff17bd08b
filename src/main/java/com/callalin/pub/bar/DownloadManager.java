/*
 * Runs file downloads on a fixed thread pool, one ResumableDownloader per target path, and relays
 * their callbacks to a DownloadNotifier. download builds the Temp target path from the group name
 * and either the status file or the plain file, then queues it under a key made from the path.
 * Finished and failed tasks are removed from the shared map. After cancel, completions and errors
 * from canceled tasks drain the map; once it is empty it is set to null and the pool is shut down.
 * Progress is summed across all tasks and forwarded only in the PROGRESS state.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements DownloadListener {
    private DownloadState state;
    private NXPatcherDownloadService.DownloadNotifier listener;
    private Map<String, ResumableDownloader> tasks;
    /**
     * Running total across every task; set to 0 only in the constructor, so a later download call
     * keeps adding to it.
     */
    private long downloadedBytes;

    private ExecutorService executor;

    DownloadManager(NXPatcherDownloadService.DownloadNotifier listener, int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount);
        this.tasks = new LinkedHashMap<>();
        this.listener = listener;
        downloadedBytes = 0;
        state = DownloadState.PROGRESS;
    }

    private synchronized void startDownload(String filePath, String url) {
        PatchLogger.info("File " + filePath + " will download by patcher.");
        String key = keyFor(filePath);
        // A key already mapped to a downloader that is still active is skipped, so one path is not
        // downloaded twice at once; an entry that is no longer active is replaced.
        if(isTaskAbsent(key)){
            ResumableDownloader downloader = new ResumableDownloader(filePath, url, this);
            tasks.put(key, downloader);
            executor.submit(downloader);
        }
    }

    private boolean isTaskAbsent(String key) {
        if(tasks.containsKey(key)){
            ResumableDownloader downloader = tasks.get(key);
            return downloader == null || !downloader.isActive();
        }
        return true;
    }

    private String keyFor(String filePath) {
        // The key is the path's hashCode as a string, and a null path maps to the empty string.
        return (filePath != null) ? String.valueOf(filePath.hashCode()) : "";
    }

    void cancel() {
        // Returns early once cancel has run, until download sets the state back to PROGRESS.
        if (tasks == null || state == DownloadState.CANCELED) return;
        state = DownloadState.CANCELED;

        synchronized (this) {
            for (ResumableDownloader downloader : tasks.values()) {
                // only when the status is in progress.
                if (downloader != null && downloader.isActive()) {
                    downloader.cancel();
                }
            }
        }

        // onProgress, onError and onComplete check the CANCELED state and stop forwarding to the
        // notifier, but onFail still forwards to it.
        listener.destroy();
    }

    @Override
    public void onProgress(long byteSize) {
        // Chunks are added even after cancel, so the figure is cumulative: chunks of 100 and 250
        // from two tasks report 100, then 350.
        downloadedBytes += byteSize;

        if(state.equals(DownloadState.PROGRESS)) {
            listener.onProgress(downloadedBytes);
        }
    }

    void download(Context context, NXPatcher.PatchFileInfo patchFileInfo){
        state = DownloadState.PROGRESS;
        if (patchFileInfo.hasStatus()) {
            startDownload(PatchFileManager.getTempFile(context,
                    PatchFileManager.joinPath(patchFileInfo.getGroupName(), patchFileInfo.getStatus().getFileName())).getAbsolutePath(),
                    patchFileInfo.getStatus().getUrl());
        } else {
            startDownload(PatchFileManager.getTempFile(context,
                    PatchFileManager.joinPath(patchFileInfo.getGroupName(), patchFileInfo.getFileName())).getAbsolutePath(),
                    patchFileInfo.getUrl());
        }
    }

    @Override
    public void onError(String path, int code, String msg) {

        if(state.equals(DownloadState.CANCELED)) {
            // all of downloads canceled
            if(tasks.get(keyFor(path)).isCanceled()) {
                // Only a downloader that reports itself canceled is removed; removing the last one
                // nulls the map, after which isActive is false and getActiveCount is -1.
                synchronized (this) {
                    tasks.remove(keyFor(path));
                    if (tasks != null && tasks.isEmpty()) {
                        tasks = null;
                        executor.shutdown();
                    }
                }
            }
        }
        else listener.onError(path, code, msg);
    }

    @Override
    public void onComplete(String downloadFilePath, long downloadSize) {
        // Removed in every state, so the same path can be queued again later.
        synchronized (this) {
            if(tasks!=null){
                tasks.remove(keyFor(downloadFilePath));
            }
        }

        if(state.equals(DownloadState.CANCELED)) {
            // all of downloads canceled
            synchronized (this) {
                if(tasks != null && tasks.isEmpty()){
                    tasks = null;
                    executor.shutdown();
                }
            }
        }
        else listener.onComplete(downloadFilePath, 0);
    }

    @Override
    public void onFail(String downloadFilePath, long downloadSize) {
        synchronized (this) {
            if(tasks != null){
                tasks.remove(keyFor(downloadFilePath));
            }
        }
        // Forwarded in every state, and the size passed on is 0 whatever downloadSize was.
        listener.onFail(downloadFilePath, 0);
    }

    boolean isCanceled(){
        return state.equals(DownloadState.CANCELED);
    }

    // tasks becomes null once every canceled download has ended.
    boolean isActive(){
        return (tasks != null) && state.equals(DownloadState.PROGRESS);
    }

    int getActiveCount() {
        // -1 means the map was released after a full cancel; 0 means it still exists but is empty.
        return tasks != null ? tasks.size() : -1;
    }

    /**
     * The int given to each constant is accepted by the constructor but not stored.
     */
    enum DownloadState {
        PROGRESS(200),
        CANCELED(201);

        DownloadState(int i) {
        }
    }
}
