/*
 * Drives Apple sign-in inside Robolectric. The provider opens a web dialog, and the test either
 * feeds that dialog a redirect URL or presses back, then reads the AuthAnswer the provider was
 * handed. One provider is reused for four logins in a row. The success case asserts the dialog is
 * gone before the next signIn opens a new one.
 */
package kr.co.callalin.android.sns.apple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import kr.co.callalin.android.sns.AuthAnswer;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * Apple sign-in through the provider the manager hands out: the web dialog and its redirects.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPAppleSignInTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs one login to its end. A null redirect presses back on the dialog; any other URL is fed
     * to the page, and Screens.redirect must report it as handled. await blocks until the provider
     * answers.
     */
    private AuthAnswer signIn(NPAuthPlugin apple, String redirect) throws Exception {
        AuthAnswer answer = new AuthAnswer();
        apple.login(activity, answer);
        View page = Screens.view(activity, "NXPWebDialog");
        // Checks that the Apple login page loaded before acting, so a failure here points at the
        // opening step and not at the redirect.
        assertTrue(shadowOf(Screens.webView(page)).getLastLoadedUrl().contains("/page/appleid/login/"));
        if (redirect == null) {
            Screens.dialog(activity, "NXPWebDialog").getDialog().onBackPressed();
        } else {
            assertTrue(Screens.redirect(page, redirect));
        }
        return answer.await();
    }

    @Test
    public void completeRedirectGivesUserAndEmailFromTheTokenFailAndCloseAreReported() throws Exception {
        NXPProviderManager.getInstance().init(activity);
        NPAuthPlugin apple = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeApple.getValue());
        // The test puts sub and email only in this URL-safe, unwrapped middle segment, so the
        // asserted id and e-mail can only come from there.
        String payload = Base64.encodeToString("{\"sub\":\"001.apple\",\"email\":\"a@privaterelay.example\"}".getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
        String idToken = "eyJhbGciOiJub25lIn0." + payload + ".sig";
        // The token JSON is URL-encoded into the token query parameter. The whole id_token string
        // must come back unchanged as the access token.
        AuthAnswer done = signIn(apple, "nexon://apple-sign-in/complete?token=" + URLEncoder.encode("{\"id_token\":\"" + idToken + "\"}", "UTF-8"));
        assertEquals(0, done.code);
        assertEquals("001.apple", done.data.getString("KEY_ID"));
        assertEquals("a@privaterelay.example", done.data.getString("KEY_EMAIL"));
        assertEquals(idToken, done.data.getString("KEY_ACCESSTOKEN"));
        assertNull(Screens.dialog(activity, "NXPWebDialog"));
        assertTrue(apple.isConnected());

        // A fail redirect whose error is user_cancelled_authorize gives the cancel code.
        // invalid_grant gives the server-error code and keeps the raw error in detail. Closing
        // with back also counts as a cancel.
        assertEquals(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), signIn(apple, "nexon://apple-sign-in/fail?error=user_cancelled_authorize").code);
        AuthAnswer failed = signIn(apple, "nexon://apple-sign-in/fail?error=invalid_grant");
        assertEquals(NXToyErrorCode.APPLE_AUTH_SERVER_ERROR.getCode(), failed.code);
        assertEquals("invalid_grant", failed.detail);
        assertEquals(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), signIn(apple, null).code);
    }
}
