/*
 * Captures a controller and a FragmentView and, when run, hands both to
 * OverlayController.applyView; create is the only way in, since the constructor is private.
 */
package com.naver.plug.cafe.ui.drag.task;

import com.naver.plug.ui.base.FragmentView;

final class DragViewTask implements Runnable {
    private final OverlayController host;
    private final FragmentView view;

    private DragViewTask(OverlayController host, FragmentView view) {
        this.host = host;
        this.view = view;
    }

    public static Runnable create(OverlayController host, FragmentView view) {
        return new DragViewTask(host, view);
    }

    @Override
    public void run() {
        OverlayController.applyView(host, view);
    }
}
