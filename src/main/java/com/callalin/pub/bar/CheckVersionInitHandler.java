/*
 * Second step of the legacy checkVersion chain. After a successful init it runs checkBuild with a
 * CheckBuildCallback, which reads this object's context, handler and verify flag; a failed init
 * passes its error to the version handler.
 */
package com.callalin.pub.bar;

import android.content.Context;

final class CheckVersionInitHandler implements NXPatcher.IPatcherInitHandler {
    final Context context;
    final NXPatcher.ICheckVersionResultHandler handler;
    final boolean fileVerify;

    CheckVersionInitHandler(Context context, NXPatcher.ICheckVersionResultHandler handler, boolean fileVerify) {
        this.context = context;
        this.handler = handler;
        this.fileVerify = fileVerify;
    }

    @Override
    public void onInitResult(boolean result, NXPatcher.Error error) {
        if (result) {
            NXPatcher.checkBuild(this.context, new CheckBuildCallback(this));
        } else {
            this.handler.onError(error);
        }

    }
}
