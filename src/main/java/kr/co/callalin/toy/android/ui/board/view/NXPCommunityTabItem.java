/*
 * Tab entry made of an icon and a "new" badge; the badge starts hidden and the show and hide
 * methods toggle it.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;

public class NXPCommunityTabItem extends NXPConstraintLayout {
    private ImageView icon;
    private ImageView newBadge;

    public NXPCommunityTabItem(Context context) {
        super(context);
    }

    public NXPCommunityTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityTabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        icon = (ImageView)findViewById(R.id.icon);
        newBadge = (ImageView)findViewById(R.id.new_badge);

        // Every tab starts without the badge.
        hideNewBadge();
    }

    public void setIconResource(@DrawableRes int resId) {
        // Does nothing if the layout has no icon view.
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }

    public void showNewBadge() {
        if (newBadge != null) {
            newBadge.setVisibility(View.VISIBLE);
        }
    }

    public void hideNewBadge() {
        if (newBadge != null) {
            // INVISIBLE rather than GONE, so the badge keeps its layout space while hidden.
            newBadge.setVisibility(View.INVISIBLE);
        }
    }
}
