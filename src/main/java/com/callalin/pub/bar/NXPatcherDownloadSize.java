/*
 * Carries download progress to the app. Its getters are public for reading, and its setters are
 * package-private so that only the patcher's package fills it in. Every field stays 0 until it is
 * set.
 */
package com.callalin.pub.bar;

import android.support.annotation.Keep;

/**
 * Bytes and files of a download: the total to fetch and how much of it is already on disk.
 */
@Keep
public class NXPatcherDownloadSize {
    /**
     * The byte counts are long, so sizes beyond Integer.MAX_VALUE (about 2.1 GB) still fit.
     */
    private long totalByte;
    private long downloadedByte;
    private int totalFileCount;
    private int downloadedFileCount;

    public long getTotalByte() {
        return totalByte;
    }

    public long getDownloadedByte() {
        return downloadedByte;
    }

    public int getTotalFileCount() {
        return totalFileCount;
    }

    public int getDownloadedFileCount() {
        return downloadedFileCount;
    }

    void setTotalByte(long totalByte) {
        this.totalByte = totalByte;
    }

    void setDownloadedByte(long downloadedByte) {
        this.downloadedByte = downloadedByte;
    }

    void setTotalFileCount(int totalFileCount) {
        this.totalFileCount = totalFileCount;
    }

    void setDownloadedFileCount(int downloadedFileCount) {
        this.downloadedFileCount = downloadedFileCount;
    }
}
