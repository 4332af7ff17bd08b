/*
 * When scrolling is off, both touch paths return false, so the view neither takes touches from its
 * children nor consumes its own. The flag can change at any time and applies from the next touch
 * event.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, so short content stays put under a drag.
 */
public class NPScrollView extends ScrollView {
    private boolean scrollEnabled = true;

    public NPScrollView(Context context) {
        super(context);
    }

    public NPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when disabled, super is never called, so ScrollView builds no drag state
        // for that event.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
