/*
 * A bare FrameLayout with only a context constructor, used as the common base type for the
 * overlay's screen views.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the plug's screens, views that stand in for fragments inside the overlay
 */
public class FragmentView extends FrameLayout {

    public FragmentView(Context context) {
        super(context);
    }
}
