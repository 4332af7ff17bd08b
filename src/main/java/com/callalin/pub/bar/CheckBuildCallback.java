/*
 * Continues the legacy checkVersion chain once the build check ends. A build-check error goes
 * straight to the caller's version handler; otherwise the resource check runs for the default
 * group only.
 */
package com.callalin.pub.bar;

class CheckBuildCallback implements NXPatcher.ICheckBuildHandler {
    final CheckVersionInitHandler initHandler;

    CheckBuildCallback(CheckVersionInitHandler initHandler) {
        this.initHandler = initHandler;
    }

    @Override
    public void onCheckBuildResult(NXPatcher.BuildStatus buildStatus, NXPatcher.Error error) {
        if (error != null) {
            this.initHandler.handler.onError(error);
        } else {
            NXPatcher.wrappedCheckVersion(this.initHandler.context, (String[])null, this.initHandler.fileVerify, true, this.initHandler.handler);
        }

    }
}
