/*
 * Drives NPAccount through enter, login by type and through the picker, ban, logout, withdrawal
 * and recovery. The server from ServerTest answers each request and records it in received. Every
 * call passes a callback that stores its answer in the inherited result field, which stays null
 * until then, and await() returns that answer for casting. A new player meets the terms dialog
 * during login, so login helpers agree to the terms before awaiting. Providers with their own
 * screens are driven either by building those activities from the started intent or by feeding
 * redirects to their web dialogs. The shared session object is read directly to check what a login
 * or logout left behind.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.util.Base64;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;
import com.callalin.platform.store.NexonStore;
import com.callalin.stubs.AccountApi;
import com.callalin.stubs.PlayBilling;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGamesAccount;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.nxnet.ui.NPNXNetAuthDialog;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

/** Enter, login (picker and by type), ban, logout, withdraw and recover against the stand-in server. */
public class NPAccountLoginTest extends ServerTest {
    private Activity activity;
    private NPAccount account;
    /**
     * The one session held by NXToySessionManager; tests read its npsn, token and type after each
     * step.
     */
    private final NXToySession session = NXToySessionManager.getInstance().getSession();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The account facade is fetched for the new activity created for each test.
        account = NPAccount.getInstance(activity);
    }

    private NXToyLoginResult guestLogin() throws InterruptedException {
        // For a returning player: no terms dialog is expected, so the helper awaits the answer
        // directly.
        account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), r -> result = r);
        return (NXToyLoginResult) await();
    }

    /** A new player's login shows the terms first; the player agrees to all. */
    private void agreeTerms() throws InterruptedException {
        Screens.tap(Screens.await(activity, "NXPTermsDialog"), R.id.npterms_agree_all);
    }

    private NXToyLoginResult newGuestLogin() throws InterruptedException {
        // For a player the server has not seen yet: the terms must be agreed before the login
        // answer arrives.
        account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), r -> result = r);
        agreeTerms();
        return (NXToyLoginResult) await();
    }

    @Test
    public void newPlayerAgreesToTheTermsAtLoginAndTheNextLoginGoesStraightThrough() throws Exception {
        NXToyLoginResult login = newGuestLogin();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), login.requestTag);
        // agreeTerms is sent once, for the first login, and the count is still 1 after the second,
        // so agreement is not asked again.
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("/sdk/agreeTerms.nx")).count());
        // The terms shown come from a policy list request.
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/sdk/getPolicyList.nx")));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), guestLogin().errorCode);
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("/sdk/agreeTerms.nx")).count());
    }

    @Test
    public void newPlayerWhoClosesTheTermsAtLoginIsNotSignedIn() throws Exception {
        account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), r -> result = r);
        // Closing the terms asks for confirmation, and confirming cancels the login.
        Screens.tap(Screens.await(activity, "NXPTermsDialog"), R.id.closeBtn);
        Screens.confirmAlert();
        NXToyResult closed = await();
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), closed.errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), closed.requestTag);
        // A cancelled login leaves the session with no type, npsn 0 and no token, and a later
        // new-player login still succeeds through the terms.
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), session.getType());
        assertEquals(0L, session.getNpsn());
        assertNull(session.getNptoken());
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), newGuestLogin().errorCode);
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheResendAnswered() throws Exception {
        long npsn = newGuestLogin().result.npSN;
        // The next getUserInfo answer is a 200 whose body carries the token-expired code, so the
        // call has to obtain a new token before it can succeed.
        server.failNext("/sdk/getUserInfo.nx", 200, "{\"errorCode\":" + NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode() + "}");
        account.getUserInfo(r -> result = r);
        NXToyUserInfoResult info = (NXToyUserInfoResult) await();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), info.errorCode);
        assertEquals(npsn, info.result.npsnUserInfo.npsn);
        // A single createNPToken request shows the token was refreshed once and the resent call
        // was answered without another refresh.
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("/sdk/createNPToken.nx")).count());
    }

    @Test
    public void enterKeepsTheServiceSettingsAndStartsTheStore() throws Exception {
        // Billing is installed before enter, so the store can be started during it.
        PlayBilling.install();
        account.enterToy(activity, r -> result = r);
        NXToyResult entered = await();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), entered.errorCode);
        assertEquals(NXToyRequestTag.EnterToy.getValue(), entered.requestTag);
        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        // Enter keeps the service's client id, here the service id plus "-client", turns on the
        // ban-dialog setting and hands the same client id to NexonStore.
        assertEquals(session.getServiceId() + "-client", preference.getServiceClientId());
        assertTrue(preference.useBanDialog());
        assertEquals(session.getServiceId() + "-client", NexonStore.getClientId());
    }

    @Test
    public void pickerSignsInTheChosenGuest() throws Exception {
        account.enterToy(activity, r -> result = r);
        await();
        // Type 0 opens the login picker instead of a provider.
        account.login(activity, 0, r -> result = r);
        // Picker buttons carry their login-type value as view tag.
        Screens.shownDialog().getWindow().getDecorView().findViewWithTag(NXToyLoginType.LoginTypeGuest.getValue()).performClick();
        agreeTerms();
        NXToyResult login = await();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), login.requestTag);
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), account.getLoginType());
    }

    @Test
    public void pickerShowsAFailedLoginsMessageWithItsCode() throws Exception {
        account.enterToy(activity, r -> result = r);
        await();
        account.login(activity, 0, r -> result = r);
        // failNext makes only the next signIn answer fail with this code and text, after the
        // picker is already showing.
        server.failNext("/sdk/signIn.nx", 200, "{\"errorCode\":30001,\"errorText\":\"Servers are 100% full.\"}");
        Screens.shownDialog().getWindow().getDecorView().findViewWithTag(NXToyLoginType.LoginTypeGuest.getValue()).performClick();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The picker shows the failure as a toast in the form text(code); for example, code 30001
        // with its text gives the text followed by "(30001)".
        assertEquals("Servers are 100% full.(30001)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestByTypeIsTheSessionTheServerKnows() throws Exception {
        NXToyLoginResult login = newGuestLogin();
        assertEquals(login.result.npSN, session.getNpsn());
        account.getUserInfo(r -> result = r);
        NXToyUserInfoResult info = (NXToyUserInfoResult) await();
        assertEquals(login.result.npSN, info.result.npsnUserInfo.npsn);
        // The server records the member under the guest login type.
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), info.result.npsnUserInfo.memType);

        // 99 is not a login type the account accepts, and it answers INVALID_ARGS without a login.
        account.login(activity, 99, r -> result = r);
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), await().errorCode);
    }

    @Test
    public void bannedUserSeesTheBanDialogBeforeTheResult() throws Exception {
        account.enterToy(activity, r -> result = r);
        await();
        // The ban is keyed by login type and by the device UUID from common preferences.
        AccountApi.ban(server, NXToyLoginType.LoginTypeGuest.getValue(), NXToyCommonPreferenceController.getInstance().getUUID());
        account.login(activity, NXToyLoginType.LoginTypeGuest.getValue(), r -> result = r);
        Dialog ban = Screens.shownDialog();
        // While the ban dialog is showing, no result has been delivered yet.
        assertNull(result);
        ban.findViewById(R.id.alert_btn_positive).performClick();
        // The banned code arrives only after the dialog's button is pressed.
        assertEquals(NXToyErrorCode.AUTH_BANNED_USER.getCode(), await().errorCode);
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        newGuestLogin();
        // Logout clears the local session, and getUserInfo afterwards fails because the server no
        // longer accepts it.
        account.logout(r -> result = r);
        NXToyResult logout = await();
        assertEquals(NXToyRequestTag.Logout.getValue(), logout.requestTag);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), logout.errorCode);
        assertEquals(0L, session.getNpsn());
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), account.getLoginType());
        account.getUserInfo(r -> result = r);
        assertTrue(await().errorCode != NXToyErrorCode.SUCCESS.getCode());
    }

    @Test
    public void withdrawnGuestIsRefusedUntilRecovered() throws Exception {
        long npsn = newGuestLogin().result.npSN;
        // unregisterService withdraws the guest while keeping its npsn for recovery.
        account.unregisterService(r -> result = r);
        NXToyResult withdrawn = await();
        assertEquals(NXToyRequestTag.UnregisterService.getValue(), withdrawn.requestTag);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), withdrawn.errorCode);

        NXToyResult refused = guestLogin();
        assertEquals(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), refused.errorCode);
        // The withdrawal code refuses the next guest login, and isAuthCrashError reports it as
        // true.
        assertTrue(account.isAuthCrashError(refused.errorCode));
        // recoverUser brings back the same npsn, and later guest logins succeed again.
        account.recoverUser(activity, r -> result = r);
        NXToyLoginResult recovered = (NXToyLoginResult) await();
        assertNotNull(recovered);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), recovered.errorCode);
        assertEquals(npsn, session.getNpsn());
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), guestLogin().errorCode);
    }

    /** Logs in by type through the provider's screen: the player types into it and goes on; the host hands on its answer. */
    private String loginThroughScreen(int type, Class<? extends Activity> screen, String typed) throws InterruptedException {
        // The provider login always follows a completed enter in this helper.
        account.enterToy(activity, r -> result = r);
        await();
        account.login(activity, type, r -> result = r);
        // Running the main looper lets login start the provider's activity for result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent builds the provider's screen as a real activity. Typing into its
        // input and pressing button1 sets the result the host would receive.
        Activity shown = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((TextView) shown.findViewById(android.R.id.input)).setText(typed);
        shown.findViewById(android.R.id.button1).performClick();
        // The host forwards that result through account.onActivityResult with the original request
        // code.
        account.onActivityResult(activity, started.requestCode, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        agreeTerms();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), await().errorCode);
        account.getUserInfo(r -> result = r);
        NXToyUserInfoResult info = (NXToyUserInfoResult) await();
        assertEquals(type, info.result.npsnUserInfo.memType);
        // Returns the member id the server stored, for callers to compare with their provider's
        // account id.
        return info.result.npsnUserInfo.memID;
    }

    @Test
    public void googleLoginSignsInTheAccountPickedOnItsScreen() throws Exception {
        String memID = loginThroughScreen(NXToyLoginType.LoginTypeGoogle.getValue(), AccountPickerActivity.class, "alice@mail.example");
        // The last signed-in Google account has the typed address, and its id is the member id.
        assertEquals("alice@mail.example", GoogleSignIn.getLastSignedInAccount(activity).getEmail());
        assertEquals(GoogleSignIn.getLastSignedInAccount(activity).getId(), memID);
    }

    @Test
    public void facebookLoginSignsInTheAccountTypedOnItsScreen() throws Exception {
        String memID = loginThroughScreen(NXToyLoginType.LoginTypeFaceBook.getValue(), FacebookActivity.class, "bob@mail.example");
        // The current Facebook token's user id is the member id.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), memID);
    }

    @Test
    public void nxNetSignsInWithTheProductTheEnterAnswerGives() throws Exception {
        account.enterToy(activity, r -> result = r);
        await();
        // No setNXNetInfo is called here; the enter answer is the only setup the NXNet login gets.
        account.login(activity, NXToyLoginType.LoginTypeNXNet.getValue(), r -> result = r);
        Screens.shownDialog();
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NPNXNetAuthDialog).findFirst().get();
        WebView page = Screens.webView(dialog.getWindow().getDecorView());
        // A redirect to a URL under the service id that carries a ticket completes the web login.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://game.example/nxnet/" + session.getServiceId() + "?ticket=T-1", null);
        agreeTerms();
        NXToyResult login = await();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), login.requestTag);
        assertEquals(NXToyLoginType.LoginTypeNXNet.getValue(), account.getLoginType());
    }

    /** The player picks this account on the Play Games sign-in screen (none: still signed in). */
    private NXToyLoginResult gameCenterLogin(Player player) throws InterruptedException {
        account.login(activity, NXToyLoginType.LoginTypeGameCenter.getValue(), r -> result = r);
        shadowOf(Looper.getMainLooper()).idle();
        // A null player skips the sign-in screen, so the login uses whichever Play Games account
        // is still signed in.
        if (player != null) {
            PlayGamesAccount.current().signIn(player);
            // The Play Games sign-in is answered through NPActivityResultManager with
            // NPGoogleGame's request code.
            NPActivityResultManager.getInstance().onActivityResult(NPGoogleGame.RC_SIGN_IN, Activity.RESULT_OK, new Intent());
            agreeTerms();
        }
        return (NXToyLoginResult) await();
    }

    @Test
    public void gameCenterPlayersSignInByTheirGcIdAndAWithdrawnOneIsRecoveredByIt() throws Exception {
        account.enterToy(activity, r -> result = r);
        await();
        long alice = gameCenterLogin(new Player("g-1", "Alice", 0L)).result.npSN;
        // Signing out of the game provider between players makes the second login sign in Bob
        // instead of reusing Alice.
        NXPProviderManager.getInstance().getGoogleGameProvider().logout(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        NXToyLoginResult bob = gameCenterLogin(new Player("g-2", "Bob", 0L));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), bob.errorCode);
        // Different gc ids give different npsn values.
        assertTrue(alice != bob.result.npSN);

        account.unregisterService(r -> result = r);
        await();
        // After withdrawal, the still-signed-in player's login is refused with the withdrawal
        // code.
        assertEquals(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), gameCenterLogin(null).errorCode);
        account.recoverUser(activity, r -> result = r);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), await().errorCode);
        // recoverUser restores Bob's npsn, the withdrawn one.
        assertEquals(bob.result.npSN, session.getNpsn());
    }

    @Test
    public void appleSignsInAsTheUserOfItsBase64UrlToken() throws Exception {
        account.enterToy(activity, r -> result = r);
        await();
        account.login(activity, NXToyLoginType.LoginTypeApple.getValue(), r -> result = r);
        // The id token has three dot-separated parts: a header, this payload and a signature. The
        // payload is the JSON with sub, encoded as URL-safe Base64 without padding or wrapping.
        String payload = Base64.encodeToString("{\"sub\":\"001.apple~\"}".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The web dialog ends on a redirect whose token query parameter is URL-encoded JSON
        // holding id_token.
        Screens.redirect(Screens.view(activity, "NXPWebDialog"), "nexon://apple-sign-in/complete?token="
                + URLEncoder.encode("{\"id_token\":\"eyJhbGciOiJub25lIn0." + payload + ".sig\"}", "UTF-8"));
        agreeTerms();
        NXToyResult login = await();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), login.requestTag);
        account.getUserInfo(r -> result = r);
        // The stored member id is the token's sub value, unchanged.
        assertEquals("001.apple~", ((NXToyUserInfoResult) await()).result.npsnUserInfo.memID);
    }
}
