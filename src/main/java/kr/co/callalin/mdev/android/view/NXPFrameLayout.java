/*
 * Abstract FrameLayout base for custom views that find and set up their XML children in a single
 * hook.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose subclass sets itself up in initView() once its children from the layout XML exist.
 */
public abstract class NXPFrameLayout extends FrameLayout {

    public NXPFrameLayout(Context context) {
        super(context);
    }

    public NXPFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called after the superclass finished inflating, so findViewById sees the children. Views
        // created in code without XML never reach this.
        initView();
    }

    protected abstract void initView();
}
