/*
 * Tests NPNexonNet, the provider handed out for the NXNet login type. Each test first gives it a
 * product id, a secret and a redirect URI, then drives its web login dialog. webLogin starts a
 * login, finds the showing NPNXNetAuthDialog and checks the first URL it loads. It then either
 * presses back or hands a URL to the WebView client as though the page had navigated there. The
 * first test follows one session from login through a forced token refresh to logout, counting the
 * requests the server received. The others check which redirects are refused.
 */
package kr.co.callalin.android.sns.nxnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.AuthAnswer;
import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSessionManager;
import kr.co.callalin.android.sns.nxnet.ui.NPNXNetAuthDialog;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * Nexon.net sign-in through the provider the manager hands out, against the stand-in accounts API.
 */
public class NPNexonNetTest extends ServerTest {
    /**
     * The redirect URI given to the provider; the login URL must carry it, and the redirects fed
     * to the page start with it.
     */
    private static final String REDIRECT = "https://game.example/nxnet";
    private Activity activity;
    private NPNexonNet nxNet;

    @Before
    public void setUp() {
        // A new activity for each test, with the provider manager re-initialised on it before the
        // provider is fetched.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPProviderManager.getInstance().init(activity);
        nxNet = (NPNexonNet) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXNet.getValue());
        Map<String, String> info = new HashMap<>();
        info.put(NPNexonNet.CODE_PREF_KEY_PRODUCT_ID, "10100");
        info.put(NPNexonNet.CODE_PREF_KEY_SECRET_KEY, "secret");
        info.put(NPNexonNet.CODE_PREF_KEY_REDIRECT_URI, REDIRECT);
        // These settings are in place before any login, and the first URL the dialog loads is
        // checked to carry the product id and this redirect URI.
        nxNet.setNXNetInfo(info);
    }

    private AuthAnswer webLogin(String redirect) throws Exception {
        AuthAnswer answer = new AuthAnswer();
        nxNet.login(activity, answer);
        // Lets the main looper run so the dialog is showing before it is searched for.
        Screens.idle();
        // The dialog is chosen from all shown dialogs by type and by whether it is still showing,
        // because a test that logs in twice leaves the first, closed one in the list.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NPNXNetAuthDialog && d.isShowing()).findFirst().get();
        WebView web = Screens.webView(dialog.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://accounts.login.example/auth/login?prod_id=10100&redirect_uri=" + REDIRECT));
        if (redirect == null) {
            // A null redirect stands for the player backing out of the page.
            dialog.onBackPressed();
        } else {
            // Calling onPageStarted with the URL acts as the page navigating to it, which the
            // dialog treats as the login's answer.
            shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        }
        return answer.await();
    }

    @Test
    public void webLoginGivesTokenAndUserIdThenUserInfoRefreshesAnExpiredTokenAndLogoutEndsIt() throws Exception {
        AuthAnswer login = webLogin(REDIRECT + "?ticket=T-1");
        assertEquals(0, login.code);
        // The first access token is kept to show that the refresh below replaces it.
        String token = login.data.getString("KEY_ACCESSTOKEN");
        assertTrue(nxNet.isConnected());

        // An expiry of "0" makes the stored token count as expired, so getUserInfo refreshes it
        // before asking; the request count at the end confirms one refresh.
        NPNXNetSessionManager.getInstance(activity).getSession().setTokenExpires("0");
        AuthAnswer info = new AuthAnswer();
        nxNet.getUserInfo(activity, info);
        assertEquals(0, info.await().code);
        assertEquals(login.data.getString("KEY_ID"), info.data.getString("KEY_ID"));
        // The person name comes back as "Player" followed by the user id.
        assertEquals("Player" + login.data.getString("KEY_ID"), info.data.getString("KEY_PERSON_NAME"));
        assertFalse(token.equals(NPNXNetSessionManager.getInstance(activity).getSession().getAccessToken()));

        AuthAnswer logout = new AuthAnswer();
        nxNet.logout(activity, logout);
        assertEquals(0, logout.await().code);
        assertFalse(nxNet.isConnected());
        // Exactly one refresh request and one logout request reached the server during the test.
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("/auth/token/refresh")).count());
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("/auth/logout")).count());
    }

    @Test
    public void backOnTheLoginPageIsACancelAndARedirectWithoutTicketIsRefused() throws Exception {
        assertEquals(NXToyErrorCode.NXNET_USER_CANCELED.getCode(), webLogin(null).code);
        // A redirect with a query but no ticket gives the invalid client id or secret key code,
        // not the cancel code that back gives.
        assertEquals(NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode(), webLogin(REDIRECT + "?state=1").code);
    }

    @Test
    public void aRedirectWithoutQueryIsRefusedLikeOneWithoutTicket() throws Exception {
        // The same code results when the redirect carries no query at all.
        assertEquals(NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode(), webLogin(REDIRECT).code);
    }
}
