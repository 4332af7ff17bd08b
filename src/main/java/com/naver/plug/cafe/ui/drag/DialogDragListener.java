/*
 * Lets the user drag a dialog's window by a view inside it, and reports a touch that never moved
 * as a click. Moves only count as a drag once the touch has lasted past a hold time. Each of those
 * moves then sets the window's layout x and y so the window follows the finger, optionally clamped
 * to the screen. The listener reads all settings from its builder at touch time.
 */
package com.naver.plug.cafe.ui.drag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.PlugSdk;

public class DialogDragListener implements View.OnTouchListener {

    /**
     * Hold time in milliseconds, counted from the down event, after which move events start
     * dragging.
     */
    private static final int LONG_PRESS_MS = 250;
    /**
     * Finger position minus window origin at touch-down; down at (300, 500) with the window at
     * (100, 200) gives (200, 300), so a move to (350, 520) puts the window at (150, 220).
     */
    private final PointF touchOffset = new PointF();
    private final DragListenerBuilder builder;
    private boolean wasMoved;
    private boolean isDragging;

    private DialogDragListener(DragListenerBuilder builder) {
        this.builder = builder;
    }

    public static DragListenerBuilder builderFor(Dialog dialog) {
        return new DragListenerBuilder(dialog.getWindow());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (builder.window == null) return false;

        // A down event has equal event and down times, so only later events can start a drag.
        if ((event.getEventTime() - event.getDownTime()) > LONG_PRESS_MS) {
            isDragging = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                WindowManager.LayoutParams lp = builder.window.getAttributes();
                touchOffset.x = event.getRawX() - lp.x;
                touchOffset.y = event.getRawY() - lp.y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    dragTo(v, (int) (event.getRawX() - touchOffset.x), (int) (event.getRawY() - touchOffset.y));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!wasMoved && builder.clickListener != null)
                    builder.clickListener.onClick(v);
                isDragging = false;
                wasMoved = false;
                break;
        }
        // Every event is consumed, so clicks reach only the builder's listener.
        return true;
    }

    private void dragTo(View v, int x, int y) {
        Point point = clampPosition(v, x, y);
        applyPosition(point);
        wasMoved = true;
    }

    private void applyPosition(final Point point) {
        final WindowManager.LayoutParams lp = builder.window.getAttributes();
        if (builder.allowHorizontal) {
            lp.x = point.x;
        }
        if (builder.allowVertical) {
            lp.y = point.y;
        }
        builder.window.getWindowManager().updateViewLayout(builder.window.getDecorView(), lp);
    }

    // keeps the view inside the screen, at least margin away from each edge
    private Point clampPosition(View v, int x, int y) {
        Point p;
        // A margin of zero turns clamping off, so the window may leave the screen.
        if (builder.margin == 0) {
            p = new Point(x, y);
        } else {
            int right = PlugSdk.getDisplayInfo().getScreenSize().x - (v.getWidth() + builder.margin);
            int bottom = PlugSdk.getDisplayInfo().getScreenSize().y - (v.getHeight() + builder.margin);
            // With a 1080-pixel-wide screen, a 200-pixel view and margin 20, right is 860: x = 900
            // becomes 860 and x = 5 becomes 20.
            int nx = Math.min(Math.max(x, builder.margin), right);
            int ny = Math.min(Math.max(y, builder.margin), bottom);
            p = new Point(nx, ny);
        }
        return p;
    }

    public static class DragListenerBuilder {

        private final Window window;
        private int margin;
        private View.OnClickListener clickListener;

        private boolean allowHorizontal = true;
        private boolean allowVertical = true;

        private DragListenerBuilder(Window window) {
            this.window = window;
        }

        public DragListenerBuilder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public DragListenerBuilder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }


        public void attach(View target) {
            // Each call makes a new listener sharing this builder.
            if (window == null || target == null) return;
            target.setOnTouchListener(new DialogDragListener(this));
        }

    }
}
