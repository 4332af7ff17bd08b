/*
 * Tracks only a static hidden flag; hide is shorthand for setHidden(true), and nothing here draws
 * or removes a view.
 */
package com.naver.plug.cafe.ui.widget;

/**
 * The plug's floating widget over the game. While another screen is launched on top of it, the
 * widget is hidden, and shown again when the host resumes.
 */
public class FloatingWidget {

    /**
     * Starts false, so the widget counts as shown until hide is called.
     */
    private static boolean hidden;

    public static void hide() {
        setHidden(true);
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static void setHidden(boolean isHidden) {
        hidden = isHidden;
    }
}
