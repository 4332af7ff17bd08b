/*
 * Runs NXPCommunityManager.showCommunity against the StubServer through four stages. An error
 * comes first, then a shown community screen, then its close, and then maintenance. show passes
 * close and failure listeners that write to events. It then polls until an activity has been
 * started or a listener has written. The started Intent carries the community data as JSON in
 * communityInfo and a maintenanceMode flag, which the test reads back.
 */
package kr.co.callalin.npaccount.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.toy.android.ui.board.NXPCommunityActivity;

/**
 * The community from the start: the manager asks the community server, then opens the screen.
 */
public class NXPCommunityManagerTest extends ServerTest {
    private static final String PATH = "/api/v1/community";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /** The screen the manager started, or null once the failure listener heard. */
    private Intent show() throws InterruptedException {
        NXPCommunityManager.getInstance().showCommunity(activity, null,
                result -> events.add("close " + result.requestTag), result -> events.add("failed " + result.errorCode + " " + result.requestTag));
        Intent started = null;
        // The loop allows 200 rounds of 50 ms, about ten seconds, idling the main looper each
        // time; it stops early on a started activity or on any event.
        for (int i = 0; i < 200 && started == null && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /**
     * One test: the manager's hold on the screen and the SDK's lifecycle forwarding live for the
     * process, the forwarding on the first Application only.
     */
    @Test
    public void showCommunityOpensTheScreenOnTheServersCommunityAndErrorsReachTheCaller() throws Exception {
        // A 503 with errorCode 4 reaches the failure listener as 40004 with tag 602, and no screen
        // starts.
        server.failNext(PATH, 503, "{\"errorCode\":4,\"error\":\"Closed\",\"errorDescription\":\"no community\"}");
        assertNull(show());
        assertEquals("[failed 40004 602]", events.toString());
        events.clear();

        Intent started = show();
        assertEquals(NXPCommunityActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("maintenanceMode", true));
        NXToyGetCommunityResult community = NXJsonUtil.fromObject(started.getStringExtra("communityInfo"), NXToyGetCommunityResult.class);
        assertEquals("TYPE2", community.communityHome.communityHomeType);
        // The query of the last community request is taken: clientId is empty here and countryCode
        // is two capital letters.
        String query = server.received.stream().filter(r -> r.path.equals(PATH)).reduce((a, b) -> b).get().query;
        assertTrue(query, query.matches("clientId=&countryCode=[A-Z]{2}"));

        ActivityController<NXPCommunityActivity> screen = Robolectric.buildActivity(NXPCommunityActivity.class, started).setup();
        screen.get().findViewById(R.id.closeBtn).performClick();
        // The screen goes through pause, stop and destroy after the close click, and only then is
        // the close report with tag 602 checked.
        screen.pause().stop().destroy();
        assertEquals("[close 602]", events.toString());
        events.clear();

        // Closed, it opens again; in maintenance too, where the screen shows the server's message.
        server.failNext(PATH, 503, "{\"errorCode\":40100,\"error\":\"Maintenance\"}");
        // The extra is read with false as its default, so true here can only come from the Intent.
        assertTrue(show().getBooleanExtra("maintenanceMode", false));
    }
}
