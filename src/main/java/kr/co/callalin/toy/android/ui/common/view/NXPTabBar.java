/*
 * Row of selectable tab views that tracks one selected index and reports selection changes to an
 * OnTabSelectedListener. initView wraps each existing child view in a Tab and attaches one shared
 * click listener, and addTab appends further tabs with that same listener. The click listener maps
 * the clicked view back to its index by reference and selects it as a user action.
 * setSelectedTabIndex flips the selected state of the old and new tab views and fires unselected,
 * selected or reselected callbacks. The tabs list and the child views are kept in step: addTab
 * appends to both and removeAllTabs clears both.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPTabBar extends NXPLinearLayout {
    private ArrayList<Tab> tabs = new ArrayList<Tab>();
    private NXClickListener tabClickListener;
    private OnTabSelectedListener listener;
    /**
     * -1 means no tab is selected; it is the start value and the value after removeAllTabs.
     */
    private int selectedTabIndex = -1;


    public NXPTabBar(Context context) {
        super(context);
    }

    public NXPTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Matches the clicked view against each tab's view by identity, so a click on a view that
        // is not in tabs does nothing. Passing user=true lets listeners tell clicks apart from
        // programmatic selection.
        tabClickListener = new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                for (int i=0; i<tabs.size(); ++i) {
                    if (tabs.get(i).getView() == view) {
                        setSelectedTabIndex(i, true);
                        break;
                    }
                }
            }
        };

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = getChildAt(i);
            childView.setOnClickListener(tabClickListener);
            Tab tab = new Tab(childView);
            tabs.add(tab);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void addTab(Tab tab) {
        if (null == tab) {
            return;
        }

        View tabView = tab.getView();
        if (null == tabView) {
            return;
        }
        tabView.setOnClickListener(tabClickListener);
        // The view is added as a child and the Tab is appended to the list in one call, keeping
        // list indexes aligned with tab order.
        addView(tabView);
        tabs.add(tab);
    }

    public void removeAllTabs() {
        // Views and tabs are cleared together, and the selection is reset to none.
        removeAllViews();
        tabs.clear();
        selectedTabIndex = -1;
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    /**
     * Public selection always reports user=false to the listener.
     */
    public void setSelectedTabIndex(int newIndex) {
        setSelectedTabIndex(newIndex, false);
    }

    private void setSelectedTabIndex(int newIndex, boolean user) {
        // Out-of-range indexes, including any index while there are no tabs, are ignored without
        // notifying the listener.
        if (newIndex < 0 || newIndex >= tabs.size()) {
            return;
        }

        Tab oldSelectedTab = null;
        if (selectedTabIndex >= 0) {
            oldSelectedTab = tabs.get(selectedTabIndex);
        }
        Tab newTab = tabs.get(newIndex);

        // Selecting the current tab again only fires onTabReselected and changes no view state.
        // Example: with tab 1 selected, setSelectedTabIndex(1) calls onTabReselected(tab1, 1,
        // user).
        if (selectedTabIndex == newIndex) {
            if (listener != null) {
                listener.onTabReselected(oldSelectedTab, newIndex, user);
            }
        } else {
            // The old tab is deselected and reported with its old index before selectedTabIndex is
            // overwritten. Example: moving from 0 to 2 fires onTabUnselected(tab0, 0, user) and
            // then onTabSelected(tab2, 2, user). From the initial -1, only onTabSelected fires.
            if (oldSelectedTab != null) {
                oldSelectedTab.setSelected(false);
                if (listener != null) {
                    listener.onTabUnselected(oldSelectedTab, selectedTabIndex, user);
                }
            }
            newTab.setSelected(true);
            selectedTabIndex = newIndex;
            if (listener != null) {
                listener.onTabSelected(newTab, selectedTabIndex, user);
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab, int tabIndex, boolean user);
        void onTabUnselected(Tab tab, int tabIndex, boolean user);
        void onTabReselected(Tab tab, int tabIndex, boolean user);
    }

    /**
     * Thin wrapper around one tab view; the selection lives in the view's own selected flag, which
     * state-list drawables on that view can react to.
     */
    public static class Tab {
        private View tabView;

        public Tab(View tabView) {
            this.tabView = tabView;
        }

        public View getView() {
            return tabView;
        }

        public void setSelected(boolean selected) {
            if (tabView != null) {
                tabView.setSelected(selected);
            }
        }
    }
}
