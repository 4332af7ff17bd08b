/*
 * Runs on the check thread after init's download stop completes. It sends the version request for
 * the stored init handler unless another check already holds the flag.
 */
package com.callalin.pub.bar;

class RetryCheckVersionTask implements Runnable {
    final InitDownloadStopHandler stopHandler;

    RetryCheckVersionTask(InitDownloadStopHandler stopHandler) {
        this.stopHandler = stopHandler;
    }

    @Override
    public void run() {
        if (!NXPatcher._checkVersionInProgress) {
            NXPatcher._checkVersionInProgress = true;
            NXPatcher.requestCheckVersionAPI(this.stopHandler.context, this.stopHandler.handler);
        }

    }
}
