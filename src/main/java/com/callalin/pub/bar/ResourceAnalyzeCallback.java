/*
 * Finishes a resource check once the shared patch's analysis ends, and forwards each progress step
 * to the check handler along the way. It fills the task's DownloadInformation from the patch's
 * sizes. It then either marks the groups Latest or records them for download, publishes the status
 * and information in NXPatcher, and clears the check flag through finishCheckResource.
 */
package com.callalin.pub.bar;

class ResourceAnalyzeCallback implements PatchData.ProgressListener {
    final ResourceAnalyzeTask task;

    ResourceAnalyzeCallback(ResourceAnalyzeTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int current, int total) {
        this.task.handler.onCheckResourceProgress(current, total);
    }

    @Override
    public void onDownloaded(long prevSize) {
        // A positive previous size means an earlier partial download exists. It becomes the
        // baseline before the downloaded totals are set, so the current-download figures start at
        // 0.
        if (prevSize > 0L) {
            this.task.information.setPrevDownloadedByte(NXPatcher._patch.getDownloadedSize());
            this.task.information.setPrevDownloadedFileCount(NXPatcher._patch.getDownloadedFileCount());
            this.task.information.setDownloadedByte(NXPatcher._patch.getDownloadedSize());
            this.task.information.setDownloadedFileCount(NXPatcher._patch.getDownloadedFileCount());
        }

        this.task.information.setTotalByte(NXPatcher._patch.getTotalSize());
        this.task.information.setTotalFileCount(NXPatcher._patch.getTotalCount());
        NXPatcher._oldAnalyzing = false;
        // Nothing is left to fetch; for example, total 500 and downloaded 500 give 0. The groups
        // are committed at the patch version and reported Latest without any download.
        if (NXPatcher._patch.getTotalSize() - NXPatcher._patch.getDownloadedSize() == 0L) {
            PatchFileManager.restoreVersion(this.task.context);
            FileGroupUtils.storePatchVersion(this.task.context, NXPatcher._patch.getPatchVersion(), this.task.groups);
            PatchFileManager.commitDownloads(this.task.context, this.task.groups);
            this.task.status.setStatus(NXPatcher.Status.Patch.Latest);
        } else {
            // Paused stays Paused, so a later resume can continue.
            if (this.task.status.getStatus() != NXPatcher.Status.Patch.Paused && !NXPatcher._patch.getDownloadTargetFiles().isEmpty()) {
                this.task.status.setStatus(NXPatcher.Status.Patch.UpdateNeeded);
            }

            PatchFileManager.saveDownloadingGroups(this.task.context, this.task.groups);
            NXPatcher._downloadingGroupList.addAll(this.task.groups);
            NXPatcher.setDownloadFiles(NXPatcher._patch.getDownloadTargetFiles().keySet().toArray(new String[0]));
        }

        NXPatcher._patchStatus = this.task.status;
        NXPatcher._downloadInformation = this.task.information;
        NXPatcher.finishCheckResource(NXPatcher._patchStatus, NXPatcher._downloadInformation, null, this.task.handler);
    }
}
