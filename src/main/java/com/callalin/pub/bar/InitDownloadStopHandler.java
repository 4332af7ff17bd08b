/*
 * Download handler that init installs when it must stop a running download before it checks
 * versions. Only the completion event matters. When that event carries the user-canceled error, a
 * RetryCheckVersionTask posted to the check thread sends the version request with this object's
 * context and init handler. A completion with any other error, or with none, does nothing.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.util.Map;

final class InitDownloadStopHandler implements NXPatcher.IDownloadHandler {
    final Context context;
    final NXPatcher.IPatcherInitHandler handler;

    InitDownloadStopHandler(Context context, NXPatcher.IPatcherInitHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onFileDownloaded(String targetFile, String targetPath) {
    }

    @Override
    public void onDownloadProgress(NXPatcher.DownloadInformation information) {
    }

    @Override
    public void onComplete(Map<String, String> files, int patchVersion, NXPatcher.Error error) {
        // retry the version check once the running download has been canceled
        if (error != null && error.getCode() == NXPatcher.Error.CodeUserCanceled) {
            NXPatcher.getCheckVersionHandlerThread().post(new RetryCheckVersionTask(this));
        }

    }
}
