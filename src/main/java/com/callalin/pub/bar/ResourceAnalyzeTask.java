/*
 * Runnable posted to the check thread by analyzeResource. It runs the shared patch's analysis over
 * the requested groups with the verify flag. A ResourceAnalyzeCallback reads this task's fields
 * and receives the progress and the result. NXPatcher._patch must be set before it runs.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.util.Set;

final class ResourceAnalyzeTask implements Runnable {
    final Context context;
    final Set groups;
    final boolean verify;
    final NXPatcher.ICheckResourceHandler handler;
    final NXPatcher.DownloadInformation information;
    final NXPatcher.PatchStatus status;

    ResourceAnalyzeTask(Context context, Set groups, boolean verify, NXPatcher.ICheckResourceHandler handler, NXPatcher.DownloadInformation information, NXPatcher.PatchStatus status) {
        this.context = context;
        this.groups = groups;
        this.verify = verify;
        this.handler = handler;
        this.information = information;
        this.status = status;
    }

    @Override
    public void run() {
        NXPatcher._patch.analyze(this.context, this.groups, this.verify, new ResourceAnalyzeCallback(this));
    }
}
