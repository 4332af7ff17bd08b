/*
 * Runs Arena login through its dialogs against Arena accounts that SnsApi creates on the server in
 * a chosen state. One test signs up, verifies with the mailed code, then fails with a wrong
 * password. The other resets passwords for a verified, a reset-required and a
 * reactivation-required account. Codes are read back with SnsApi.mailbox, whose value is the last
 * code mailed to that address. setUp fetches the provider for the Arena login type. Each login
 * opens a new login dialog, and its screen is kept so later steps can type into it once the other
 * dialogs close.
 */
package kr.co.callalin.android.sns.nxarena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.npaccount.R;
import com.callalin.stubs.SnsApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

import kr.co.callalin.android.sns.AuthAnswer;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSignUpArenaAccountRequest;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaChangePasswordDialog;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaResetPasswordDialog;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaSendCodeDialog;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaVerificationCodeDialog;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * Arena login through the provider the manager hands out, against the stand-in Arena accounts.
 */
public class NXPArenaTest extends ServerTest {
    /**
     * Tag under which the login dialog is looked up.
     */
    private static final String LOGIN = "NXPArenaLoginDialog";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private NPAuthPlugin arena;

    @Before
    public void setUp() {
        NXPProviderManager.getInstance().init(activity);
        arena = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXArena.getValue());
    }

    /**
     * Starts a login and submits the e-mail and password. It returns the login screen without
     * waiting for an answer, because some logins go through other dialogs first.
     */
    private View login(AuthAnswer answer, String email, String password) throws Exception {
        arena.login(activity, answer);
        View screen = Screens.view(activity, LOGIN);
        Screens.type(screen, R.id.nexon_arena_login_id_input_edit_view, email);
        Screens.type(screen, R.id.nexon_arena_login_password_input_edit_view, password);
        Screens.tap(screen, R.id.nexon_arena_login_button);
        return screen;
    }

    /**
     * Accounts are stored with a SHA-512 of the UTF-8 password, so SnsApi receives this hash and
     * not the text.
     */
    private static String sha512(String text) {
        return NXCrypto.sha512(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void newAccountIsVerifiedByTheMailedCodeThenSignsIn() throws Exception {
        // The sign-up request's own result is ignored; a code arriving in the mailbox shows the
        // account exists.
        NXToyRequestPostman.getInstance().postRequest(new NXPSignUpArenaAccountRequest("cy@mail.example", "pw-1".toCharArray(), "en"), r -> { });
        Screens.waitFor(() -> SnsApi.mailbox(server, "cy@mail.example") != null);
        AuthAnswer answer = new AuthAnswer();
        login(answer, "cy@mail.example", "pw-1");
        View verify = Screens.await(activity, NXPArenaVerificationCodeDialog.TAG);
        // The code the login itself mailed is already in; the resend replaces it.
        String beforeResend = SnsApi.mailbox(server, "cy@mail.example");
        Screens.tap(verify, R.id.nxp_common_edit_text_right_btn);
        Screens.waitFor(() -> !beforeResend.equals(SnsApi.mailbox(server, "cy@mail.example")));
        // Then the last code mailed, once no other mail has come for half a second.
        for (int quiet = 0, i = 0; quiet < 50 && i < 2000; i++) {
            String last = SnsApi.mailbox(server, "cy@mail.example");
            Screens.idle();
            Thread.sleep(10);
            quiet = last.equals(SnsApi.mailbox(server, "cy@mail.example")) ? quiet + 1 : 0;
        }
        // The mailbox value itself is typed in as the code.
        Screens.type(verify, R.id.nexon_arena_verify_code_code_edit_text, SnsApi.mailbox(server, "cy@mail.example"));
        Screens.tap(verify, R.id.nexon_arena_verify_code_verify);
        assertEquals(0, answer.await().code);
        assertTrue(answer.data.getString("toysession").contains("cy@mail.example"));

        AuthAnswer wrong = new AuthAnswer();
        View screen = login(wrong, "cy@mail.example", "pw-2");
        // A wrong password shows its message inline under the password field.
        Screens.waitFor(() -> Screens.text(screen.findViewById(R.id.nexon_arena_login_password_input_edit_view), R.id.tvMessageArea).equals("Wrong password."));
        Screens.tap(screen, R.id.nexon_arena_login_create_account_button);
        View web = Screens.view(activity, "NXPArenaWebDialog");
        // Create account opens the sign-up page in a web dialog.
        assertTrue(shadowOf(Screens.webView(web)).getLastLoadedUrl().endsWith("/account/global/signup?app_type=toy"));
        Screens.dialog(activity, "NXPArenaWebDialog").dismiss();
        Screens.tap(screen, R.id.backBtn);
        // Back on the login dialog ends this login with 90201.
        assertEquals(90201, wrong.await().code);
    }

    @Test
    public void forgottenRequiredAndInactivePasswordsAreResetThenSignIn() throws Exception {
        // A verified account with the password old. The forgotten-password path starts from the
        // reset button, not from a failed login.
        SnsApi.arenaAccount(server, "dee@mail.example", sha512("old"), SnsApi.ArenaState.VERIFIED);
        AuthAnswer forgot = new AuthAnswer();
        arena.login(activity, forgot);
        View screen = Screens.view(activity, LOGIN);
        Screens.tap(screen, R.id.nexon_arena_login_reset_password_button);
        View send = Screens.view(activity, NXPArenaSendCodeDialog.TAG);
        Screens.type(send, R.id.nexon_arena_send_code_id_edit_text, "dee@mail.example");
        Screens.tap(send, R.id.nexon_arena_send_code_send_code);
        resetWithCode(Screens.await(activity, NXPArenaResetPasswordDialog.TAG), "dee@mail.example", "new");
        // After the reset, the login dialog already holds the e-mail, so only the password is
        // typed.
        assertEquals("dee@mail.example", Screens.text(screen.findViewById(R.id.nexon_arena_login_id_input_edit_view), R.id.common_edit_text));
        Screens.type(screen, R.id.nexon_arena_login_password_input_edit_view, "new");
        Screens.tap(screen, R.id.nexon_arena_login_button);
        assertEquals(0, forgot.await().code);

        SnsApi.arenaAccount(server, "eve@mail.example", sha512("old"), SnsApi.ArenaState.PASSWORD_RESET_REQUIRED);
        AuthAnswer required = new AuthAnswer();
        screen = login(required, "eve@mail.example", "old");
        // A reset-required account shows an alert first; confirming it leads to the
        // change-password dialog.
        Screens.confirmAlert();
        View change = Screens.view(activity, NXPArenaChangePasswordDialog.TAG);
        Screens.type(change, R.id.nexon_arena_change_password_current_password_edit_text, "old");
        Screens.type(change, R.id.nexon_arena_change_password_password_edit_text, "fresh");
        Screens.type(change, R.id.nexon_arena_change_password_confirm_password_edit_text, "fresh");
        Screens.tap(change, R.id.nexon_arena_change_password_reset);
        // The change dialog closing marks success, while the login screen stays open for the new
        // password.
        Screens.waitFor(() -> Screens.dialog(activity, NXPArenaChangePasswordDialog.TAG) == null);
        Screens.type(screen, R.id.nexon_arena_login_password_input_edit_view, "fresh");
        Screens.tap(screen, R.id.nexon_arena_login_button);
        assertEquals(0, required.await().code);

        SnsApi.arenaAccount(server, "fay@mail.example", sha512("old"), SnsApi.ArenaState.REACTIVATION_REQUIRED);
        AuthAnswer inactive = new AuthAnswer();
        screen = login(inactive, "fay@mail.example", "old");
        // After its alert, an inactive account goes through the same code reset as a forgotten
        // password.
        Screens.confirmAlert();
        resetWithCode(Screens.await(activity, NXPArenaResetPasswordDialog.TAG), "fay@mail.example", "again");
        Screens.type(screen, R.id.nexon_arena_login_password_input_edit_view, "again");
        Screens.tap(screen, R.id.nexon_arena_login_button);
        assertEquals(0, inactive.await().code);
    }

    /**
     * Submits a wrong code first, then the mailed one. The wrong code is 000000 unless that is the
     * mailed code, in which case it is 111111, so it always differs. The flow must show a message
     * on the code field before the right code is tried, and both password fields are filled again
     * for the second try.
     */
    private void resetWithCode(View reset, String email, String password) throws Exception {
        String code = SnsApi.mailbox(server, email);
        Screens.type(reset, R.id.nexon_arena_reset_password_code_edit_text, "000000".equals(code) ? "111111" : "000000");
        Screens.type(reset, R.id.nexon_arena_reset_password_password_edit_text, password);
        Screens.type(reset, R.id.nexon_arena_reset_password_confirm_edit_text, password);
        Screens.tap(reset, R.id.nexon_arena_reset_password_reset);
        Screens.waitFor(() -> !Screens.text(reset.findViewById(R.id.nexon_arena_reset_password_code_edit_text), R.id.nxp_common_edit_text_tvMessageArea).isEmpty());
        assertNotEquals("", Screens.text(reset.findViewById(R.id.nexon_arena_reset_password_code_edit_text), R.id.nxp_common_edit_text_tvMessageArea));
        Screens.type(reset, R.id.nexon_arena_reset_password_code_edit_text, code);
        Screens.type(reset, R.id.nexon_arena_reset_password_password_edit_text, password);
        Screens.type(reset, R.id.nexon_arena_reset_password_confirm_edit_text, password);
        Screens.tap(reset, R.id.nexon_arena_reset_password_reset);
        // The reset dialog closing marks a successful reset.
        Screens.waitFor(() -> Screens.dialog(activity, NXPArenaResetPasswordDialog.TAG) == null);
    }
}
