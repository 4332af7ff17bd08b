/*
 * Captures a controller and a tag string and, when run, passes both to OverlayController.applyTag,
 * turning that call into a Runnable for later execution.
 */
package com.naver.plug.cafe.ui.drag.task;

final class DragTagTask implements Runnable {
    private final OverlayController host;
    private final String tag;

    private DragTagTask(OverlayController host, String tag) {
        this.host = host;
        this.tag = tag;
    }

    public static Runnable create(OverlayController host, String tag) {
        return new DragTagTask(host, tag);
    }

    @Override
    public void run() {
        OverlayController.applyTag(host, tag);
    }
}
