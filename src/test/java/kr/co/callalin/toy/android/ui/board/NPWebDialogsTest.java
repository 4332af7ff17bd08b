/*
 * Drives the four web dialogs through NPWebDialogBase the way callers do: build with newInstance,
 * set scheme actions and a close listener, then show. Robolectric's ShadowWebView records the URLs
 * loaded, the headers sent and the JavaScript evaluated instead of fetching anything. The tests
 * call the WebViewClient callbacks by hand in place of real page loads. Every listener writes a
 * line to the shared events list, whose final contents pin down both the order of events and the
 * request tag each close reports.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * The web dialogs as their callers show them: on their page, with scheme actions and a close
 * listener set after newInstance (as NXPAppleWebOAuth does).
 */
@RunWith(RobolectricTestRunner.class)
public class NPWebDialogsTest {
    private static final String PAGE = "https://page.example";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * list and a fresh activity.
     */
    private final List<String> events = new ArrayList<>();

    private ShadowWebView show(NPWebDialogBase dialog) {
        NXPWebInfo info = new NXPWebInfo();
        info.addSchemeAction("app://done", (scheme, data) -> events.add(dialog.getDialogName() + " " + scheme + " " + data));
        dialog.setSchemeActions(info.getSchemeActions());
        dialog.setCloseListener(result -> events.add("close " + result.requestTag));
        dialog.showDialog(activity, "web");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog.currentWebView);
    }

    @Test
    public void eachDialogOpensItsPageHandsSchemeUrlsToTheirListenersAndTellsItsClose() {
        // The forum's expected address carries these session values, so they must be set before it
        // is shown; its NXPWebInfo has no URL of its own.
        NXToySessionManager.getInstance().getSession().setNpsn(5L);
        NXToySessionManager.getInstance().getSession().setNPToken("tok");
        NXPWebInfo notice = new NXPWebInfo(PAGE + "/notice");
        notice.setTitle("Notice");
        NPWebDialogBase[] dialogs = {NXPWebDialog.newInstance(activity, notice),
                NPCSDialog.newInstance(activity, new NXPWebInfo(PAGE + "/cc"), "{\"server\":\"s1\"}"),
                NPForumDialog.newInstance(activity, new NXPWebInfo(), 7),
                NXPOfferwallDialog.newInstance(activity, new NXPWebInfo(PAGE + "/offerwall"), "Offers")};
        String[] urls = {PAGE + "/notice", PAGE + "/cc", PAGE + "/auth?client_id=&npsn=5&np_token=tok&redirect_uri=/forum/7", PAGE + "/offerwall"};
        for (int i = 0; i < dialogs.length; i++) {
            ShadowWebView web = show(dialogs[i]);
            if (i == 0) {
                assertEquals("Notice", ((TextView) dialogs[0].getDialog().findViewById(R.id.title)).getText().toString());
            }
            assertEquals(urls[i], web.getLastLoadedUrl());
            // True means the client kept the WebView from loading the scheme URL and handed it to
            // the registered action.
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(dialogs[i].currentWebView, "app://done?token=a1"));
            // Played in place of a real load finishing, so any work a dialog does on page load
            // runs before it is closed; the customer centre's script is checked after the loop.
            web.getWebViewClient().onPageFinished(dialogs[i].currentWebView, urls[i]);
            // Closing reports request tag 607 for the notice, customer centre and forum dialogs,
            // and 608 for the offerwall, as the expected events show.
            dialogs[i].closeButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The customer centre hands its page the meta data with the game's own.
        assertTrue(shadowOf(dialogs[1].currentWebView).getLastEvaluatedJavascript().contains("\"gameMetaInfo\":{\"server\":\"s1\"}"));
        // The forum load also sends x-toy-locale; en-US is Robolectric's default locale.
        assertEquals("en-US", shadowOf(dialogs[2].currentWebView).getLastAdditionalHttpHeaders().get("x-toy-locale"));
        assertEquals("[webview app://done token=a1, close 607, customerCenter app://done token=a1, close 607, "
                + "forum app://done token=a1, close 607, offerwall app://done token=a1, close 608]", events.toString());
    }

    @Test
    public void offerwallBackButtonOpensTheHelpPageAndBackReturnsToTheOffersThenCloses() {
        NXPOfferwallDialog dialog = NXPOfferwallDialog.newInstance(activity, new NXPWebInfo(PAGE + "/offerwall"), "Offers");
        ShadowWebView web = show(dialog);
        WebView view = dialog.currentWebView;
        TextView title = dialog.getDialog().findViewById(R.id.title);
        // The title is taken when the page finishes, so both callbacks are played in the order a
        // real load fires them.
        web.getWebViewClient().onPageStarted(view, PAGE + "/offerwall", null);
        web.getWebViewClient().onPageFinished(view, PAGE + "/offerwall");
        assertEquals("Offers", title.getText().toString());

        dialog.backButton.performClick();
        assertEquals(PAGE + "/offerwall/help", web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(view, PAGE + "/offerwall/help", null);
        web.getWebViewClient().onPageFinished(view, PAGE + "/offerwall/help");
        assertEquals("Help", title.getText().toString());

        // Back on the help page loads the offers page again instead of closing. Only back on the
        // offers page closes, which is the sole event recorded.
        dialog.getDialog().onBackPressed();
        assertEquals(PAGE + "/offerwall", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, PAGE + "/offerwall");
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[close 608]", events.toString());
    }
}
