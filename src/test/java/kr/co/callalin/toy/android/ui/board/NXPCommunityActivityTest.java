/*
 * Starts NXPCommunityActivity from an Intent holding the community JSON and a maintenance flag,
 * then checks what each home type draws and what the listeners receive. The TYPE2 test covers the
 * looping banner pager in place1, its page indicator, the banner list in place2 and the tab bar.
 * The second test covers a TYPE4 thread list and the maintenance path, where an alert replaces the
 * home screen and its button ends the activity.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerItem;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;

/**
 * The community screen, started with the community JSON as NXPCommunityManager starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPCommunityActivityTest {
    /**
     * place1 holds two banners, one with a META link and one with NONE; place2 holds one WEB_LINK
     * banner.
     */
    static final String TYPE2 = "{\"errorCode\":0,\"userTitle\":\"Tester\",\"communityHome\":{\"communityHomeType\":\"TYPE2\","
            + "\"place1\":{\"banners\":[{\"bannerId\":1,\"linkType\":\"META\",\"linkValue\":\"event-1\"},{\"bannerId\":2,\"linkType\":\"NONE\"}]},"
            + "\"place2\":{\"banners\":[{\"bannerId\":3,\"linkType\":\"WEB_LINK\",\"linkValue\":\"https://example.com/3\"}]}}}";

    /**
     * setup runs the activity through create, start and resume, so its views are built from the
     * JSON before the caller looks at them.
     */
    static ActivityController<NXPCommunityActivity> start(String json, boolean maintenance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NXPCommunityActivity.class)
                .putExtra("communityInfo", json).putExtra("maintenanceMode", maintenance);
        return Robolectric.buildActivity(NXPCommunityActivity.class, intent).setup();
    }

    @Test
    public void homeShowsLoopingBannersIndicatorListAndHomeTabAndReportsClicksAndClose() {
        ActivityController<NXPCommunityActivity> controller = start(TYPE2, false);
        NXPCommunityActivity activity = controller.get();
        List<String> events = new ArrayList<>();
        activity.setBannerClickListener(banner -> events.add("banner " + banner.linkValue));
        activity.setCloseListener(result -> events.add("close " + result.requestTag));

        View place1 = activity.findViewById(R.id.place1);
        ViewPager pager = place1.findViewById(R.id.banner_view_pager);
        // Two banners give four pages. The pager starts on page 1, which the indicator shows as
        // its first dot; page 2 shows as the second dot further down.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ViewGroup indicator = place1.findViewById(R.id.page_indicator);
        assertEquals(2, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());

        RecyclerView list = activity.findViewById(R.id.place2).findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        NXPTabBar tabs = activity.findViewById(R.id.community_tab_bar);
        assertEquals(0, tabs.getSelectedTabIndex());

        // Without smooth scrolling the page changes at once, so the indicator is already updated
        // for the next assertion.
        pager.setCurrentItem(2, false);
        assertTrue(indicator.getChildAt(1).isSelected());
        // One tap on each banner shown (the pager also holds a copy of banner 1): banner 2 links
        // nowhere, banner 1 goes to the listener.
        Set<Long> tapped = new HashSet<>();
        // Only attached pages are children, and a banner can appear twice among them; the set
        // keeps one tap per bannerId.
        for (int i = 0; i < pager.getChildCount(); i++) {
            NXPCommunityBannerItem item = (NXPCommunityBannerItem) pager.getChildAt(i);
            if (tapped.add(item.getBanner().bannerId)) {
                item.performClick();
            }
        }
        assertEquals(2, tapped.size());
        activity.findViewById(R.id.closeBtn).performClick();
        controller.destroy();
        // Only the META banner reached the listener: the NONE banner sent nothing, and the close
        // reported request tag 602.
        assertEquals("[banner event-1, close 602]", events.toString());
    }

    @Test
    public void threadHomeListsTheUsersThreadsAndMaintenanceShowsTheServersMessageThenCloses() {
        // TYPE4 JSON with no errorCode field; place2 carries one thread.
        NXPCommunityActivity activity = start("{\"userTitle\":\"My posts\",\"communityHome\":{\"communityHomeType\":\"TYPE4\","
                + "\"place2\":{\"threads\":[{\"threadId\":7,\"title\":\"Hello\",\"summary\":\"First post\"}]}}}", false).get();
        ViewGroup threads = activity.findViewById(R.id.place2).findViewById(R.id.thread_list_view);
        assertEquals(View.VISIBLE, threads.getVisibility());
        // The thread list's first child is the heading holding userTitle, and its second is the
        // ListView of threads.
        assertEquals("My posts", ((TextView) threads.getChildAt(0)).getText().toString());
        assertEquals(1, ((ListView) threads.getChildAt(1)).getAdapter().getCount());

        // With maintenance set, the error JSON's errorText is shown in an alert and the home view
        // is hidden.
        activity = start("{\"errorCode\":40100,\"errorText\":\"Back soon\"}", true).get();
        assertEquals(View.GONE, activity.findViewById(R.id.community_home_view).getVisibility());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Back soon", ((TextView) alert.findViewById(R.id.alert_text_contents)).getText().toString());
        alert.findViewById(R.id.alert_btn_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
