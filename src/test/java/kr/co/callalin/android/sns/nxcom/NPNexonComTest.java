/*
 * Exercises NPNexonCom, obtained from NXPProviderManager by login type, through its
 * NPNXComLoginDialog and the web dialogs that dialog opens. Helpers open the login dialog for an
 * AuthAnswer, type an id and password and tap login, and read the last URL loaded into a tagged
 * dialog's WebView. Each test first registers members on the shared server through NXComApi, or
 * writes service settings into common preferences. It then drives the screens and checks the
 * answer code, the Bundle data and the loaded URLs. Dialogs are found only by tag string, so the
 * tags used here must match the ones the UI classes show them under.
 */
package kr.co.callalin.android.sns.nxcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.npaccount.R;
import com.callalin.stubs.NXComApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.AuthAnswer;
import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComLoginDialog;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * Nexon.com login through the provider the manager hands out, and the member site's pages it opens.
 */
public class NPNexonComTest extends ServerTest {
    /**
     * Tag the login dialog is shown and looked up under; reopening it reuses the same tag.
     */
    private static final String LOGIN = NPNXComLoginDialog.TAG;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects NXToyResult callbacks from NPAccount calls in arrival order; the last test reads
     * them by index.
     */
    private final List<NXToyResult> results = new ArrayList<>();
    private NPNexonCom nexonCom;

    @Before
    public void setUp() {
        NXPProviderManager.getInstance().init(activity);
        // The manager hands out the provider registered for the NXCom login type, and the cast
        // requires it to be an NPNexonCom.
        nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
    }

    private View open(AuthAnswer answer) {
        // login shows the dialog and later answers through the AuthAnswer; the helper returns the
        // dialog's view so the test can type into it.
        nexonCom.login(activity, answer);
        return Screens.view(activity, LOGIN);
    }

    private void login(View screen, String id, String password) {
        // Fills both input fields by view id, then taps login. Callers reuse it for first attempts
        // and repeated ones.
        Screens.type(screen, R.id.nxcom_login_id_input_edit_view, id);
        Screens.type(screen, R.id.nxcom_login_password_input_edit_view, password);
        Screens.tap(screen, R.id.nxcom_login_button);
    }

    private String lastUrl(String tag) {
        return shadowOf(Screens.webView(Screens.view(activity, tag))).getLastLoadedUrl();
    }

    @Test
    public void loginShowsAWrongPasswordThenSignsInAndCloseAndBackCancel() throws Exception {
        // Registers two accounts on the server before any login: one whose id is an e-mail and one
        // with a plain id and a password containing a quote and a backslash.
        NXComApi.member(server, "nx@mail.example", "pw-1");
        NXComApi.member(server, "nxuser", "p\"w\\1");
        AuthAnswer answer = new AuthAnswer();
        View screen = open(answer);
        login(screen, "nx@mail.example", "wrong");
        // The wrong-password message appears in the message area inside the password field's own
        // view.
        View password = screen.findViewById(R.id.nxcom_login_password_input_edit_view);
        // The message only appears once the server has answered, so the test waits until the text
        // is non-empty.
        Screens.waitFor(() -> !Screens.text(password, R.id.tvMessageArea).isEmpty());
        assertEquals("Check your password.", Screens.text(password, R.id.tvMessageArea));
        // Only the password is retyped; the id typed before stays in its field for the second
        // attempt.
        Screens.type(screen, R.id.nxcom_login_password_input_edit_view, "pw-1");
        Screens.tap(screen, R.id.nxcom_login_button);
        // await blocks until the provider answers. Code 0 is success, and the data Bundle then
        // carries the signed-in account id under KEY_NEXON_ACCOUNT_ID.
        assertEquals(0, answer.await().code);
        assertEquals("nx@mail.example", answer.data.getString(NPNexonCom.KEY_NEXON_ACCOUNT_ID));
        assertTrue(nexonCom.isConnected());

        // A non-e-mail id sends its password as typed (escaped inside the JSON body).
        AuthAnswer plain = new AuthAnswer();
        screen = open(plain);
        // Reopening the dialog after a success prefills the id field with the last signed-in id.
        assertEquals("nx@mail.example", Screens.text(screen.findViewById(R.id.nxcom_login_id_input_edit_view), R.id.common_edit_text));
        login(screen, "nxuser", "p\"w\\1");
        assertEquals(0, plain.await().code);

        AuthAnswer closed = new AuthAnswer();
        // The close button and a back press end the dialog with different codes, 90201 and 90204.
        // Each is checked on a new dialog and a new AuthAnswer.
        Screens.tap(open(closed), R.id.closeBtn);
        assertEquals(90201, closed.await().code);
        AuthAnswer back = new AuthAnswer();
        open(back);
        Screens.dialog(activity, LOGIN).getDialog().onBackPressed();
        assertEquals(90204, back.await().code);
        // The answer data also carries the toy result as text under KEY_TOY_RESULT, and that text
        // contains the same code.
        assertTrue(back.data.getString(NPNexonCom.KEY_TOY_RESULT).contains("90204"));
    }

    @Test
    public void signUpPageFillsTheNewIdAndFindPagesOpenAndClose() throws Exception {
        // The useGbKrpc flag is committed before the sign-up page opens. The sign-up URL checked
        // below is the one expected while it is set, and it differs in host from the find pages.
        NXToyCommonPreferenceController.getInstance().getPreference().edit().putBoolean("useGbKrpc", true).commit();
        View screen = open(new AuthAnswer());
        Screens.tap(screen, R.id.nxcom_login_sign_up_button);
        assertEquals("https://member.callalin.com/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=2", lastUrl(NXPWebDialog.TAG));
        // The join page returns the new e-mail encrypted by NXCrypto under the NXCOMSIGNUP type
        // and hex-encoded. The test builds the value the same way so the login dialog can turn it
        // back into the address.
        byte[] email = new NXCrypto().encrypt("new@mail.example".getBytes(), NXToyCryptoType.NXCOMSIGNUP, 0L);
        Screens.redirect(Screens.view(activity, NXPWebDialog.TAG), "nxp://NexonComJoinSuccess?email=" + NXByteUtil.bytesToHexString(email));
        // A join-success redirect closes the web dialog and writes the recovered e-mail into the
        // login id field.
        assertNull(Screens.dialog(activity, NXPWebDialog.TAG));
        assertEquals("new@mail.example", Screens.text(screen.findViewById(R.id.nxcom_login_id_input_edit_view), R.id.common_edit_text));

        Screens.tap(screen, R.id.nxcom_login_find_id_button);
        // Find-id and find-password open under the same dialog tag, and a webviewclose redirect
        // dismisses it before the second page is opened.
        assertEquals("https://member.account.example/mobile/find/findid.aspx?pagetype=2", lastUrl("NPNXComSearchIDPWDialog"));
        Screens.redirect(Screens.view(activity, "NPNXComSearchIDPWDialog"), "nxp://webviewclose");
        assertNull(Screens.dialog(activity, "NPNXComSearchIDPWDialog"));
        Screens.tap(screen, R.id.nxcom_login_find_password_button);
        assertEquals("https://member.account.example/mobile/find/findpwd.aspx?pagetype=2", lastUrl("NPNXComSearchIDPWDialog"));
    }

    @Test
    public void serviceNeedingVerifiedAccountsOpensTheRealNamePageWhosePopupAnswersIt() throws Exception {
        // nxkATL is stored as 2 before login, and with it the test expects a successful login to
        // be followed by the verification dialog.
        NXToyCommonPreferenceController.getInstance().getPreference().edit().putInt("nxkATL", 2).commit();
        NXComApi.member(server, "nx@mail.example", "pw-1");
        AuthAnswer answer = new AuthAnswer();
        login(open(answer), "nx@mail.example", "pw-1");
        assertEquals(0, answer.await().code);
        // The verification page opens after the login answer has arrived, so it is awaited by tag
        // rather than looked up at once.
        View auth = Screens.await(activity, "NPNXComUserAuthWebDialog");
        String url = shadowOf(Screens.webView(auth)).getLastLoadedUrl();
        // The appcrypt value must be lowercase hex of any length, followed by nothing else.
        assertTrue(url, url.matches("https://member\\.account\\.example/mobile/verify/realname\\.aspx\\?pagetype=2&appcrypt=[0-9a-f]+"));

        // An authpopup redirect opens its openurl in a second dialog above the verification page.
        Screens.redirect(auth, "nxp://authpopup/?openurl=https://member.account.example/verify/popup.aspx?protocol=webkit&id=7");
        View popup = Screens.view(activity, "NPNXComSignUpUserAuthWebDialog");
        // The popup's authsuccess redirect closes the popup and calls callbackfunc on the
        // verification page with the name quoted as a JavaScript string. Its apostrophe is
        // escaped, so O'Neil arrives as 'O\'Neil'.
        Screens.redirect(popup, "nxp://authsuccess/?callbackfunc=onVerified&name=O'Neil");
        assertNull(Screens.dialog(activity, "NPNXComSignUpUserAuthWebDialog"));
        assertEquals("javascript:onVerified('O\\'Neil');", shadowOf(Screens.webView(auth)).getLastLoadedUrl());
    }

    @Test
    public void serviceInfoAndMembershipWithdrawalPageThroughNPAccount() throws Exception {
        // The session's service id keys the ATL value the server returns for getServiceInfo.
        String serviceId = NXToySessionManager.getInstance().getSession().getServiceId();
        NXComApi.serviceATL(server, serviceId, 2);
        NPAccount account = NPAccount.getInstance(activity);
        account.getServiceInfo(results::add);
        Screens.waitFor(() -> results.size() >= 1);
        // The nxkATL in the result is the value 2 set on the server, and the result carries the
        // GetSvcInfo tag.
        assertEquals(2, ((NXToyServiceInfoResult) results.get(0)).result.nxkATL);
        assertEquals(NXToyRequestTag.GetSvcInfo.getValue(), results.get(0).requestTag);

        // Not signed in: the platform encrypts no account for the page.
        account.unregisterNexonMembership(activity, results::add);
        Screens.waitFor(() -> results.size() >= 2);
        // With no npsn in the session, the withdrawal call fails with the auth-not-valid code and
        // no page opens, still tagged UnregisterNexonMembership.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), results.get(1).errorCode);
        assertEquals(NXToyRequestTag.UnregisterNexonMembership.getValue(), results.get(1).requestTag);

        // Once an npsn is set, the page opens. Its URL carries the encrypted account as hex
        // appcrypt, followed by accesscode and pagetype.
        NXToySessionManager.getInstance().getSession().setNpsn(31L);
        account.unregisterNexonMembership(activity, results::add);
        View page = Screens.await(activity, NXPWebDialog.TAG);
        String url = shadowOf(Screens.webView(page)).getLastLoadedUrl();
        assertTrue(url, url.matches("https://member\\.callalin\\.com/mobile/secede/mobilesecede\\.aspx\\?appcrypt=[0-9a-f]+&accesscode=218&pagetype=2"));
        // A secede-success redirect reports success under the same request tag.
        Screens.redirect(page, "nxp://NexonComSecedeSuccess");
        Screens.waitFor(() -> results.size() >= 3);
        assertEquals(0, results.get(2).errorCode);
        assertEquals(NXToyRequestTag.UnregisterNexonMembership.getValue(), results.get(2).requestTag);

        account.unregisterNexonMembership(activity, results::add);
        Screens.await(activity, NXPWebDialog.TAG);
        // Backing out of a reopened page reports USER_CANCEL instead, again tagged
        // UnregisterNexonMembership.
        Screens.dialog(activity, NXPWebDialog.TAG).getDialog().onBackPressed();
        Screens.waitFor(() -> results.size() >= 4);
        assertEquals(NXToyErrorCode.USER_CANCEL.getCode(), results.get(3).errorCode);
        assertEquals(NXToyRequestTag.UnregisterNexonMembership.getValue(), results.get(3).requestTag);
    }
}
