/*
 * Abstract ConstraintLayout base for custom views whose children come from layout XML and whose
 * setup happens in one hook.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.support.constraint.ConstraintLayout;

/**
 * ConstraintLayout whose subclass sets itself up in initView() once its children from the layout XML exist.
 */
public abstract class NXPConstraintLayout extends ConstraintLayout {

    public NXPConstraintLayout(Context context) {
        super(context);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after super.onFinishInflate, once the XML children exist. A view built with
        // new and no XML never gets onFinishInflate, so initView does not run for it.
        initView();
    }

    protected abstract void initView();
}
