/*
 * Wraps a call to OverlayController.endDrag for one controller in a Runnable, so ending a drag can
 * be handed to anything that runs Runnables.
 */
package com.naver.plug.cafe.ui.drag.task;

final class DragEndTask implements Runnable {
    private final OverlayController host;

    private DragEndTask(OverlayController host) {
        this.host = host;
    }

    public static Runnable create(OverlayController host) {
        return new DragEndTask(host);
    }

    @Override
    public void run() {
        OverlayController.endDrag(host);
    }
}
