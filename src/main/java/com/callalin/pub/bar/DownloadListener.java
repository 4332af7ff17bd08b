/*
 * Callback contract a downloader uses to report byte progress, errors, and files that finished or
 * failed.
 */
package com.callalin.pub.bar;

public interface DownloadListener {
    void onProgress(long byteSize);
    void onError(String url, int code, String msg);
    void onComplete(String downloadFilePath, long downloadSize);
    void onFail(String downloadFilePath, long downloadSize);
}
