/*
 * Abstract view layer that lets a dialog set texts, listeners, scrolling and message height
 * without knowing the concrete layout. NXPAlertDialog's createAlertView returns an NXPAlertView as
 * one such implementation. Each subclass decides how these values map onto its own children.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * The content of an NXPScrollableAlertDialog: title, header, message, footer and two buttons.
 */
public abstract class NXPAlertViewBase extends NXPLinearLayout {

    public NXPAlertViewBase(Context context) {
        super(context);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * How scrolling is switched is left to each implementation.
     */
    public abstract void setScrollable(boolean scrollable);

    public abstract void setTitle(String title);

    public abstract void setHeader(String header);

    public abstract void setMessage(String message);

    public abstract void setFooter(String footer);

    public abstract void setMessageMaxHeight(int height);

    public abstract void setNegativeButtonText(String text);

    /**
     * Both button listeners are passed through as given; whether a click also closes the dialog is
     * decided by the dialog that sets them.
     */
    public abstract void setNegativeButtonClickListener(View.OnClickListener clickListener);

    public abstract void setPositiveButtonText(String text);

    public abstract void setPositiveButtonClickListener(View.OnClickListener clickListener);
}
