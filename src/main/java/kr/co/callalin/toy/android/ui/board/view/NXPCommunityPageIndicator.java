/*
 * Draws one dot per page in a horizontal row and marks one dot as selected. setPageCount grows or
 * shrinks the row to the given count by inflating or removing dots at the end, then brings the
 * selection back into range. setCurrentIndex moves the selection.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPCommunityPageIndicator extends NXPLinearLayout {
    /**
     * -1 means no dot is selected.
     */
    private int currentIndex = -1;
    private ArrayList<View> dotViews = new ArrayList<>();

    public NXPCommunityPageIndicator(Context context) {
        super(context);
    }

    public NXPCommunityPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setPageCount(int pageCount) {
        // An unchanged count skips the rebuild and keeps the current selection.
        if (dotViews.size() == pageCount) return;

        if(dotViews.size() < pageCount) {
            for (int i = dotViews.size(); i < pageCount; i++) {
                View dotView = View.inflate(getContext(), R.layout.nxp_community_page_indicator_dot_view, null);
                addView(dotView);
                dotViews.add(dotView);
            }
        } else {
            ArrayList<View> removeDotViews = new ArrayList<>();
            // Dots are removed from the tail, so the remaining ones keep their indexes; going from
            // 5 to 3 removes dots 3 and 4.
            for (int i = pageCount; i < dotViews.size(); i++) {
                View dotView = dotViews.get(i);
                removeView(dotView);
                removeDotViews.add(dotView);
            }

            if(removeDotViews.size() > 0) {
                dotViews.removeAll(removeDotViews);
            }
        }

        // Moves the selection back into range after a resize. A count of 0 clears the selection
        // back to -1.
        if (currentIndex < 0) {
            setCurrentIndex(0);
        } else if (pageCount == 0) {
            currentIndex = -1;
        } else if (currentIndex >= pageCount) {
            setCurrentIndex(pageCount - 1);
        }
    }

    public void setCurrentIndex(int currentIndex) {
        // Out-of-range and repeated indexes are ignored, so the call does nothing while the row is
        // empty.
        if (currentIndex < 0 || currentIndex >= dotViews.size()) return;
        if (this.currentIndex == currentIndex) return;

        int lastIndex = this.currentIndex;
        this.currentIndex = currentIndex;

        dotViews.get(this.currentIndex).setSelected(true);

        // After a shrink the old index can be past the end, e.g. dot 4 when only 3 remain; that
        // dot is already gone, so it is skipped.
        if (lastIndex >= 0 && lastIndex < dotViews.size()) {
            View dotView = dotViews.get(lastIndex);
            dotView.setSelected(false);
        }
    }
}
