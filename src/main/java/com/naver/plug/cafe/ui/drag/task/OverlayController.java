/*
 * Static helpers write straight into the given controller's two package-visible fields. They do no
 * null checks, so a null host throws NullPointerException.
 */
package com.naver.plug.cafe.ui.drag.task;

import com.naver.plug.ui.base.FragmentView;

/**
 * Holds the screen that is being dragged in the overlay and its tag. The drag tasks apply their
 * changes here; the end of a drag lets go of both.
 */
final class OverlayController {
    FragmentView view;
    String tag;

    static void applyView(OverlayController host, FragmentView view) {
        host.view = view;
    }

    static void applyTag(OverlayController host, String tag) {
        host.tag = tag;
    }

    /**
     * Clears both fields together, so a tag never outlives its view.
     */
    static void endDrag(OverlayController host) {
        host.view = null;
        host.tag = null;
    }
}
