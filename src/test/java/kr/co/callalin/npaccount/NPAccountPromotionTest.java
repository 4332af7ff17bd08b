/*
 * Drives NPAccount's banner, today, ending banner, promotion, plate, push token and local
 * notification calls, plus an application reset, from a Robolectric activity. Callback results and
 * listener events all go into one list, and helpers wait until the list reaches a size or until a
 * dialog fragment with a given tag is attached. Tests read results by position, so the number of
 * callbacks from each step fixes the later indexes. Server failures are armed with failNext on a
 * path just before the call that should hit them.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.stubs.StubServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationReceiver;
import kr.co.callalin.mdev.android.util.NXPDisposalUtil;
import kr.co.callalin.npaccount.auth.result.NXToyBannerClickResult;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.result.NXToyBannersResult;
import kr.co.callalin.npaccount.promotion.result.NXToyPromotionResult;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Banners, promotions, the plate, push registration and local notifications through NPAccount,
 * against the stand-in server; and a reset that leaves the SDK working.
 */
public class NPAccountPromotionTest extends ServerTest {
    /**
     * Holds NXToyResult objects, landInfo strings and the markers "dismissed" and "exit".
     * Copy-on-write lets the test thread poll the list while callbacks add to it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private Activity game;
    private NPAccount account;

    /**
     * Each listener event is recorded in its own form: failures as the result, dismissal as a
     * marker string, clicks as the raw landInfo.
     */
    private final NPBannerListener bannerListener = new NPBannerListener() {
        public void onFailed(NXToyResult result) { results.add(result); }
        public void onDismissBanner() { results.add("dismissed"); }
        public void onBannerClick(Activity activity, String landInfo) { results.add(landInfo); }
    };

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        account = NPAccount.getInstance(game);
    }

    /**
     * waitFor is bounded, so the assertion turns a timeout into a test failure.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        Screens.waitFor(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the index exists and casts it; a marker or landInfo string at that position
     * fails with a ClassCastException.
     */
    private NXToyResult result(int index) throws InterruptedException {
        await(() -> results.size() > index);
        return (NXToyResult) results.get(index);
    }

    /** The window of the dialog showing under this tag, once it shows. */
    private View shown(String tag) throws InterruptedException {
        // Looks the dialog fragment up in the activity's fragment manager by tag, then idles the
        // looper so its dialog and views exist before the decor view is returned.
        await(() -> game.getFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) game.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void bannersOfAGroupShowAndAClickReachesTheGame() throws Exception {
        account.showBanner(game, 2, bannerListener);
        shown(NPFullBannerDialog.TAG).findViewById(R.id.banner_work_on_btn).performClick();
        await(() -> !results.isEmpty());
        // The click hands the banner's landInfo to onBannerClick; group 2's shown banner has sn
        // 21.
        assertTrue(results.get(0).toString().startsWith("{\"sn\":21,"));

        account.getBanners(3, results::add);
        NXToyBannersResult banners = (NXToyBannersResult) result(1);
        assertEquals(NXToyRequestTag.GetBanners.getValue(), banners.requestTag);
        // Group 3's third banner has sn 33.
        assertEquals(33, banners.result.banners.get(2).sn);
    }

    @Test
    public void showTodayHidesWhatTheUserChoseOnlyWhenAskedTo() throws Exception {
        account.showToday(game, 1, true, results::add);
        View view = shown(NPFullBannerDialog.TAG);
        // Ticking "don't show" before closing is what hides this banner on the next call that
        // passes true.
        view.findViewById(R.id.banner_dont_show_checkbox).performClick();
        view.findViewById(R.id.closeBtn).performClick();
        assertEquals(NXToyRequestTag.BannerClosed.getValue(), result(0).requestTag);

        account.showToday(game, 1, true, results::add);
        // With true, the hidden banner is not shown, and BannerClosed is reported straight away
        // without any dialog.
        assertEquals(NXToyRequestTag.BannerClosed.getValue(), result(1).requestTag);

        // With false, the user's choice is ignored and the banner shows again; its click gives a
        // BannerClick whose landInfo has sn 11.
        account.showToday(game, 1, false, results::add);
        shown(NPFullBannerDialog.TAG).findViewById(R.id.banner_work_on_btn).performClick();
        NXToyBannerClickResult click = (NXToyBannerClickResult) result(2);
        assertEquals(NXToyRequestTag.BannerClick.getValue(), click.requestTag);
        assertTrue(click.result.landInfo.contains("\"sn\":11"));
    }

    @Test
    public void endingBannerReportsQuittingAndAFailedFetch() throws Exception {
        NPEndingBannerListener listener = new NPEndingBannerListener() {
            public void onFailed(NXToyResult result) { results.add(result); }
            public void onExit(Activity activity) { results.add("exit"); }
            public void onDismissBanner() { results.add("dismissed"); }
            public void onBannerClick(Activity activity, String landInfo) { results.add(landInfo); }
        };
        account.showEndingBanner(game, listener);
        shown(NXPClosingBannerDialog.TAG).findViewById(R.id.closing_banner_exit_btn).performClick();
        await(() -> !results.isEmpty());
        // The exit button reaches onExit, not the dismiss callback.
        assertEquals("exit", results.get(0));

        // The ending banner's data is fetched through getInitData, so failing that path makes the
        // next call report a GetEndingBanner failure through onFailed at index 1.
        server.failNext("/sdk/getInitData.nx", 500, "{}");
        account.showEndingBanner(game, listener);
        assertEquals(NXToyRequestTag.GetEndingBanner.getValue(), result(1).requestTag);
    }

    @Test
    public void promotionIsFetchedKeptAndShown() throws Exception {
        account.getPromotion(game, "lobby", results::add);
        NXToyPromotionResult promotion = (NXToyPromotionResult) result(0);
        // The first fetch stores the lobby promotion that the cached call below returns.
        assertEquals("Promotion lobby", promotion.result.title);

        // With the cache the kept promotion answers, so the failure waits for the next fetch: the show's.
        server.failNext("/sdk/getPromotion.nx", 500, "{}");
        account.getPromotion(game, "lobby", true, results::add);
        assertEquals(promotion.result.url, ((NXToyPromotionResult) result(1)).result.url);
        // This show makes the fetch that hits the armed failure, and reports ShowPromotion with a
        // non-zero error code.
        account.showPromotion(game, "lobby", false, results::add);
        assertTrue(result(2).errorCode != 0);
        assertEquals(NXToyRequestTag.ShowPromotion.getValue(), result(2).requestTag);

        // With the failure used up, the show opens the web dialog with the promotion's title, and
        // closing it reports ShowPromotion at index 3.
        account.showPromotion(game, "lobby", false, results::add);
        View page = shown(NXPWebDialog.TAG);
        assertEquals("Promotion lobby", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.closeBtn).performClick();
        assertEquals(NXToyRequestTag.ShowPromotion.getValue(), result(3).requestTag);
    }

    @Test
    public void plateShowsTheGameInfoAndReportsItsCloseByBackOrAMissingGroup() throws Exception {
        account.showPlate(game, 1, null, results::add);
        View plate = shown(NPGameInfoDialog.TAG);
        assertEquals("Callalin", ((TextView) plate.findViewById(R.id.game_info_company_name)).getText().toString());
        ((DialogFragment) game.getFragmentManager().findFragmentByTag(NPGameInfoDialog.TAG)).getDialog().onBackPressed();
        // Closing with back counts as a normal close, with error code 0.
        assertEquals(0, result(0).errorCode);
        assertEquals(NXToyRequestTag.ShowPlate.getValue(), result(0).requestTag);

        // Group 2 has no plate data, so the call reports a non-zero error code instead of showing.
        account.showPlate(game, 2, null, results::add);
        assertTrue(result(1).errorCode != 0);
    }

    @Test
    public void gcmInitRegistersTheDeviceTokenWithThePushServer() throws Exception {
        // Both package names are installed on the shadow package manager before gcmInit runs.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        account.gcmInit(game, "1234567890");
        // Waits until the push server has received the token registration, then checks that the
        // posted token is longer than 36 characters.
        await(() -> server.received.stream().anyMatch(r -> r.path.equals("/api/v2/token/register")));
        StubServer.Received sent = server.received.stream().filter(r -> r.path.equals("/api/v2/token/register")).findFirst().get();
        assertTrue(sent.json().get("token").getAsString().length() > 36);
    }

    @Test
    public void localPushIsScheduledShownAndCancelled() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Delay 60 must put the alarm more than 50 000 ms ahead of now, which leaves slack for the
        // time spent in the test.
        NPNotification.dispatch(game, "{\"id\":7,\"title\":\"Energy\",\"message\":\"Full again\",\"delay\":60}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50_000);

        // Delivering the alarm's saved intent to the receiver posts notification id 7 with the
        // payload's title.
        new NPNotificationReceiver().onReceive(game, shadowOf(alarm.operation).getSavedIntent());
        assertEquals("Energy", shadowOf(shadowOf(notifications).getNotification(7)).getContentTitle());
        // Cancelling by id removes the posted notification.
        account.cancelLocalPush(game, 7);
        assertNull(shadowOf(notifications).getNotification(7));

        NPNotification.dispatchList(game, "[{\"id\":1,\"delay\":10},{\"id\":2,\"delay\":20}]");
        // dispatchList schedules one alarm per entry, so two here, and cancelAllLocalPush removes
        // them all.
        assertEquals(2, alarms.getScheduledAlarms().size());
        account.cancelAllLocalPush(game);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void resetDisposesTheSdkWhichWorksAgainAfter() throws Exception {
        account.getPromotion(game, "lobby", results::add);
        // Waits until the promotion has been fetched, so there is stored promotion data for the
        // reset to remove.
        result(0);

        // After the reset, getInstance returns a new NPAccount, and the lobby entry in
        // promotion_pref is gone or empty.
        assertTrue(NXPDisposalUtil.resetApplication());
        NPAccount fresh = NPAccount.getInstance(game);
        assertNotSame(account, fresh);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("promotion_pref", Context.MODE_PRIVATE)
                .getString("promotion_lobby", ""));

        // The fresh instance must still reach the server: a banner fetch succeeds with error code
        // 0.
        fresh.getBanners(1, results::add);
        assertEquals(0, result(1).errorCode);
    }
}
