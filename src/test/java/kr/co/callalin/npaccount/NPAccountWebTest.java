/*
 * Drives the NPAccount facade and its web managers under Robolectric against one activity. The
 * checks look at the URL each WebView last loaded and at listener events recorded in order into
 * events. Dialogs and the in-app web fragment arrive through fragment transactions, so each check
 * first idles the main looper. Each listener records its request tag, so the expected strings pin
 * which tag each action reports. Web dialogs, the notice and the shop close with 607; the custom
 * web view reports 603, 605 and 604; the in-app web reports 606; and the offerwall reports 608.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyOfferwall;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCustomWebViewManager;
import kr.co.callalin.npaccount.web.NXPWeb;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.board.NXPOfferwallDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.android.ui.web.NXPWebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The facade's web members: pages in the web dialogs (URLs on the page and shop servers), the
 * custom web view over the game, the offerwall of the enter answer and the game info.
 */
public class NPAccountWebTest extends ServerTest {
    /**
     * setup takes the activity through create, start and resume, so fragments and dialogs can
     * attach to it.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final NPAccount account = NPAccount.getInstance(game);
    private final List<String> events = new ArrayList<>();

    private DialogFragment dialog(String tag) {
        // Pending fragment transactions run only when the main looper is idled, so the lookup
        // would miss a dialog shown just before.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
    }

    private String loadedUrl(String tag) {
        ViewGroup container = dialog(tag).getDialog().findViewById(R.id.webViewContainer);
        // The dialog's WebView is the first child of its webViewContainer. The shadow records the
        // last URL passed to loadUrl.
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    private void closeWeb() {
        account.closeWeb();
        // Closing is posted as a transaction, so the looper is idled before the dialog is gone and
        // the close event has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webInfoAndUrlFormsShowThePageAndCloseWebReportsTheClose() {
        account.showWeb(game, new NXPWebInfo("https://page.example/news?id=3"), result -> events.add("close " + result.requestTag));
        assertEquals("https://page.example/news?id=3", loadedUrl(NXPWebDialog.TAG));
        closeWeb();
        assertEquals("[close 607]", events.toString());

        account.showWeb(game, "News", "https://page.example/news?id=4", "");
        assertEquals("https://page.example/news?id=4", loadedUrl(NXPWebDialog.TAG));
        assertEquals("News", ((TextView) dialog(NXPWebDialog.TAG).getDialog().findViewById(R.id.title)).getText().toString());
        closeWeb();
        // The URL-and-title form takes no close listener, so this checks only that the dialog left
        // the fragment manager.
        assertNull(dialog(NXPWebDialog.TAG));
    }

    @Test
    public void noticeOpensTheNoticePageAndReportsItsClose() {
        account.showNotice(game, result -> events.add("close " + result.requestTag));
        // The host may carry a lowercase prefix, and the client id and locale vary, so the URL is
        // matched by pattern.
        assertTrue(loadedUrl(NXPWebDialog.TAG).matches("https://[a-z-]*page\\.example/notice\\?client_id=[^&]*&locale=\\w+"));
        closeWeb();
        assertEquals("[close 607]", events.toString());
    }

    @Test
    public void eventWebOpensTheEventsPage() {
        account.showEventWeb(game, "spring 24");
        // The event code is URL-encoded, so the space in "spring 24" appears as %20.
        assertTrue(loadedUrl(NXPWebDialog.TAG).matches("https://[a-z-]*page\\.example/event\\?client_id=.*&event_code=spring%2024"));
    }

    @Test
    public void webShopOpensTheShopForTheUserAndReportsItsClose() {
        account.webShop(game, 12, result -> events.add("close " + result.requestTag));
        // The shop id 12 is the first query parameter. Either scheme is accepted, and npsn must be
        // numeric.
        assertTrue(loadedUrl(NXPWebDialog.TAG).matches("https?://[a-z-]*shop\\.example/webshop\\?id=12&client_id=.*&npsn=\\d+&np_token=.*"));
        closeWeb();
        assertEquals("[close 607]", events.toString());
    }

    @Test
    public void customWebViewShowsLoadsStepsBackAndCloses() {
        NXPCustomWebViewManager manager = NXPCustomWebViewManager.getInstance();
        manager.show(game, new Rect(0, 10, 0, 0), result -> events.add("show " + result.requestTag));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The custom view is added to the window's decor view, so it is the last child there, with
        // its WebView first inside it.
        NXPCustomWebView view = (NXPCustomWebView) decor.getChildAt(decor.getChildCount() - 1);
        WebView web = (WebView) view.getChildAt(0);

        manager.goUrl("https://page.example/faq", null, result -> events.add("go " + result.requestTag));
        assertEquals("https://page.example/faq", shadowOf(web).getLastLoadedUrl());
        // The shadow does not run page loads, so the finish callback is called by hand, and back
        // history is faked on the shadow.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://page.example/faq");
        shadowOf(web).setCanGoBack(true);
        assertTrue(manager.canGoBack());
        manager.goBack(result -> events.add("back " + result.requestTag));
        // goBack reaches the WebView exactly once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        manager.close(result -> events.add("close " + result.requestTag));
        assertFalse(manager.isShowing());
        // Closing detaches the view from the decor as well as marking the manager as not showing.
        assertNull(view.getParent());
        // Show, go and back each report through their own listener, and go and back share tag 605.
        assertEquals("[show 603, go 605, back 605, close 604]", events.toString());
    }

    @Test
    public void inAppWebLoadsOverTheGameReportsItsPagesAndCloses() {
        NXPWeb web = NXPWeb.create(null);
        web.setOnFinishedLoadingListener(result -> events.add("finished " + result.result.url + " " + result.requestTag));
        web.setCloseListener(result -> events.add("close " + result.requestTag));
        web.show(game, "https://page.example/faq");
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's view is the WebView itself.
        WebView view = (WebView) game.getFragmentManager().findFragmentByTag(NXPWebFragment.TAG).getView();
        assertEquals("https://page.example/faq", shadowOf(view).getLastLoadedUrl());
        // Calling the client directly reaches the fragment's WebClient, which passes the URL on to
        // the finished-loading listener with tag 606.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://page.example/faq");

        web.close();
        shadowOf(Looper.getMainLooper()).idle();
        // The close event comes only after the removal transaction runs, from the fragment's
        // onDestroy.
        assertEquals("[finished https://page.example/faq 606, close 606]", events.toString());
    }

    @Test
    public void inAppWebKeepsItsPageAndStaysOpenWhenTheActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        NXPWeb web = NXPWeb.create(null);
        web.setCloseListener(result -> events.add("close " + result.requestTag));
        web.show(controller.get(), "https://page.example/faq");
        shadowOf(Looper.getMainLooper()).idle();

        // recreate rebuilds the activity while the retained fragment keeps its instance. Its new
        // view reloads the request that onDestroyView kept as pending.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = (WebView) controller.get().getFragmentManager().findFragmentByTag(NXPWebFragment.TAG).getView();
        assertEquals("https://page.example/faq", shadowOf(view).getLastLoadedUrl());
        // No close is reported on recreate, because the retained fragment is not destroyed.
        assertEquals("[]", events.toString());

        web.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[close 606]", events.toString());
    }

    @Test
    public void offerwallShowsOnlyWhatTheEnterAnswerOffers() {
        // With no offerwall from the enter answer, isAvailableOfferwall is false and showOfferwall
        // fails at once with 20003 and tag 608.
        NXBoardManager.getInstance(game).setOfferwall(null);
        assertFalse(account.isAvailableOfferwall());
        account.showOfferwall(game, result -> events.add(result.errorCode + " " + result.requestTag));
        assertEquals("[20003 608]", events.toString());
        events.clear();

        NXPToyOfferwall offerwall = new NXPToyOfferwall();
        offerwall.available = true;
        offerwall.url = "https://page.example/offerwall?client_id=g1";
        offerwall.title = "Free gems";
        NXBoardManager.getInstance(game).setOfferwall(offerwall);
        assertTrue(account.isAvailableOfferwall());
        account.showOfferwall(game, result -> events.add(result.errorCode + " " + result.requestTag));
        assertEquals(offerwall.url, loadedUrl(NXPOfferwallDialog.TAG));
        // The close button is the path that reports success, with error code 0.
        dialog(NXPOfferwallDialog.TAG).getDialog().findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0 608]", events.toString());
    }

    @Test
    public void gameInfoShowsTheServicesRatingAndContentIcons() throws InterruptedException {
        NPAccount.getInstance(game, "svc-web").showGameInfo(game);
        // The dialog is polled for instead of being expected right after the call.
        Screens.waitFor(() -> dialog(NPGameInfoDialog.TAG) != null);
        TextView title = dialog(NPGameInfoDialog.TAG).getDialog().findViewById(R.id.game_info_service_title);
        // The title is built from the service id passed to getInstance.
        assertEquals("Game svc-web", title.getText().toString());
        // The age icon and one per content label (all four for this service).
        assertEquals(5, ((ViewGroup) dialog(NPGameInfoDialog.TAG).getDialog().findViewById(R.id.game_info_rating_icons)).getChildCount());
    }
}
