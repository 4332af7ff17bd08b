/*
 * Keeps one static count, shared by every instance, of how many of these layouts are attached to a
 * window, so any caller can ask whether a floating widget is up without holding a reference to
 * one.
 */
package com.naver.plug.ui.dialog;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Layout holding the floating widget. It counts as showing while it is attached to a window.
 */
public class WidgetFloatingLayout extends FrameLayout {

    /**
     * Goes up in onAttachedToWindow and down in onDetachedFromWindow. With two attached layouts it
     * reads 2, and after one detaches it reads 1, so isShowing stays true.
     */
    private static int attached;

    public WidgetFloatingLayout(Context context) {
        super(context);
    }

    public static boolean isShowing() {
        return attached > 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached++;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached--;
        super.onDetachedFromWindow();
    }
}
