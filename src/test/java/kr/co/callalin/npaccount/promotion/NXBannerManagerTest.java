/*
 * Drives NXBannerManager's full and ending banners in a Robolectric activity, with every listener
 * call recorded in events. showBanner steps through the given list in one dialog: closing a banner
 * loads the next into the same web view, and closing or clicking the last one removes the dialog.
 * A banner whose "don't show" box was checked before it was closed is left out of later lists.
 * Clicks hand the listener the banner as JSON, which the tests compare whole.
 */
package kr.co.callalin.npaccount.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The full banners step through the given list, remember "don't show today" and report clicks and
 * closes; the ending banner reports quitting.
 */
@RunWith(RobolectricTestRunner.class)
public class NXBannerManagerTest {
    private final List<String> events = new ArrayList<>();
    private Activity game;

    /**
     * Each callback appends a marker, and onBannerClick appends the landInfo string exactly as it
     * was given.
     */
    private final NPBannerListener bannerListener = new NPBannerListener() {
        public void onFailed(NXToyResult result) { events.add("failed"); }
        public void onDismissBanner() { events.add("dismissed"); }
        public void onBannerClick(Activity activity, String landInfo) { events.add(landInfo); }
    };

    private final NPEndingBannerListener endingListener = new NPEndingBannerListener() {
        public void onFailed(NXToyResult result) { events.add("failed"); }
        public void onExit(Activity activity) { events.add("exit"); }
        public void onDismissBanner() { events.add("dismissed"); }
        public void onBannerClick(Activity activity, String landInfo) { events.add(landInfo); }
    };

    /**
     * Builds banner sn with an image URL ending in sn, button text Go and landType 1; the click
     * JSON also carries isOpenOut 0, which is not set here.
     */
    private static NXToyBanner banner(int sn) {
        NXToyBanner banner = new NXToyBanner();
        banner.sn = sn;
        banner.imgURL = "https://example.com/banner/" + sn;
        banner.buttonText = "Go";
        banner.landType = 1;
        return banner;
    }

    /** The view of the dialog showing under this tag, or null when none is showing. */
    private View shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    /**
     * The banner page is the WebView at child 0 of banner_web_view_container.
     */
    private String loadedUrl(View bannerView) {
        ViewGroup container = bannerView.findViewById(R.id.banner_web_view_container);
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void aTurnKeepsTheShownBannerForItsClick() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NXBannerManager.getInstance(game).showBanner(game, Arrays.asList(banner(11), banner(12)), bannerListener);
        // Closing banner 11 moves the open dialog on to banner 12.
        shown(NPFullBannerDialog.TAG).findViewById(R.id.closeBtn).performClick();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(NPFullBannerDialog.TAG);
        // The dialog gets a configuration change before the click, and the click still reports
        // banner 12, so it keeps track of which banner is current across the change.
        dialog.onConfigurationChanged(game.getResources().getConfiguration());
        dialog.getDialog().findViewById(R.id.banner_work_on_btn).performClick();
        assertEquals("[{\"sn\":12,\"imgURL\":\"https://example.com/banner/12\",\"buttonText\":\"Go\",\"landType\":1,\"isOpenOut\":0}]",
                events.toString());
    }

    @Test
    public void bannersSkipWhatIsHiddenTodayAndReportClicksCloseAndQuit() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NXBannerManager manager = NXBannerManager.getInstance(game);

        manager.showBanner(game, Arrays.asList(banner(1), banner(2)), bannerListener);
        View view = shown(NPFullBannerDialog.TAG);
        assertEquals("https://example.com/banner/1", loadedUrl(view));
        // Checking the box on banner 1 before closing it hides that banner for the rest of the
        // day.
        view.findViewById(R.id.banner_dont_show_checkbox).performClick();
        view.findViewById(R.id.closeBtn).performClick();
        // The same view now shows banner 2, so the dialog is reused rather than opened again.
        assertEquals("https://example.com/banner/2", loadedUrl(view));
        view.findViewById(R.id.banner_work_on_btn).performClick();
        // Clicking on the last banner reports the click and removes the dialog without a dismiss
        // event.
        assertNull(shown(NPFullBannerDialog.TAG));
        assertEquals("[{\"sn\":2,\"imgURL\":\"https://example.com/banner/2\",\"buttonText\":\"Go\",\"landType\":1,\"isOpenOut\":0}]",
                events.toString());

        // Banner 1 stays hidden today; closing the last banner reports the close.
        events.clear();
        manager.showBanner(game, Arrays.asList(banner(1), banner(2)), bannerListener);
        view = shown(NPFullBannerDialog.TAG);
        assertEquals("https://example.com/banner/2", loadedUrl(view));
        view.findViewById(R.id.closeBtn).performClick();
        assertNull(shown(NPFullBannerDialog.TAG));
        // With banner 1 hidden, this list has nothing to show, so no dialog opens, yet the
        // listener still gets a second dismiss.
        manager.showBanner(game, Arrays.asList(banner(1)), bannerListener);
        assertNull(shown(NPFullBannerDialog.TAG));
        assertEquals("[dismissed, dismissed]", events.toString());

        events.clear();
        // The ending banner takes its banner as a JSON string; the exit button reports onExit and
        // removes the dialog without a dismiss.
        manager.showEndingBanner(game, "{\"sn\":5,\"buttonText\":\"Event\",\"landType\":1}", endingListener);
        shown(NXPClosingBannerDialog.TAG).findViewById(R.id.closing_banner_exit_btn).performClick();
        assertNull(shown(NXPClosingBannerDialog.TAG));
        assertEquals("[exit]", events.toString());
    }
}
