/*
 * Tests the e-mail password dialog on its own against the test server. setUp registers the account
 * with a sign-up request. Each open() attaches a listener that records every result as a code and
 * data pair. The results list is read by index, so the order of logins, closes and back presses
 * decides which index holds which code. server.received shows the requests the dialog sent, and
 * the login helper uses it to know that a sign-in went out.
 */
package kr.co.callalin.android.sns.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailResetPasswordDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailResetPasswordSuccessDialog;
import kr.co.callalin.npaccount.auth.request.NXToySignUpNPAARequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;

/**
 * The e-mail login dialog against the stand-in platform: an account made by sign-up, a wrong then
 * the right password, and the password reset.
 */
public class NPEmailLoginDialogTest extends ServerTest {
    private static final String EMAIL = "bob@mail.example";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each entry is {result code, data Bundle}, kept in the order the dialog reported them.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Stops the test early if the account can't be created, since every later login uses this
        // password.
        assertEquals(0, post(new NXToySignUpNPAARequest(EMAIL, "s3cret!", new NXToySignInRequestOptionalBody(activity, EMAIL, null))).errorCode);
    }

    private View open() {
        NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(activity, EMAIL, null);
        dialog.setResultListener((code, message, data) -> results.add(new Object[] {code, data}));
        dialog.showDialog(activity, NPEmailLoginDialog.TAG);
        return Screens.view(activity, NPEmailLoginDialog.TAG);
    }

    /**
     * Types the password, taps login, then waits for a new signIn request. The answers flag only
     * sets how long to wait for a result. It is about 500 rounds of 10 ms when one is expected and
     * about 30 rounds when the error should stay inside the dialog, so a wrong password costs
     * little time.
     */
    private void login(View screen, String password, boolean answers) throws Exception {
        Screens.type(screen, R.id.etPasswordInput, password);
        int before = results.size();
        // Counting the requests first and skipping that many keeps an earlier attempt's sign-in
        // from satisfying the wait.
        int requests = server.received.size();
        Screens.tap(screen, R.id.btLogin);
        Screens.waitFor(() -> server.received.stream().skip(requests).anyMatch(r -> r.path.equals("/sdk/signIn.nx")));
        for (int i = 0; i < (answers ? 500 : 30) && results.size() == before; i++) {
            Screens.idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void wrongPasswordShowsInlineThenRightOneSignsInAndResetGoesBackToLogin() throws Exception {
        View screen = open();
        assertEquals(EMAIL, Screens.text(screen, R.id.tvEmail));
        login(screen, "wrong", false);
        assertTrue(results.isEmpty());
        // The error text is read from the message area inside the password input, not from a
        // separate alert.
        assertEquals(activity.getString(R.string.np_email_login_check_password_msg),
                Screens.text(screen.findViewById(R.id.etPasswordInput), R.id.tvMessageArea));

        login(screen, "s3cret!", true);
        assertEquals(0, results.get(0)[0]);
        Bundle data = (Bundle) results.get(0)[1];
        assertTrue(data.getString("toysession").contains(EMAIL));
        // A successful login closes the dialog, so the next open() builds a fresh one.
        assertNull(Screens.dialog(activity, NPEmailLoginDialog.TAG));

        Screens.tap(open(), R.id.forgot_btn);
        View reset = Screens.view(activity, NPEmailResetPasswordDialog.TAG);
        Screens.tap(reset, R.id.btResetPasswd);
        Screens.tap(Screens.await(activity, NPEmailResetPasswordSuccessDialog.TAG), R.id.btGoBack);
        View again = Screens.view(activity, NPEmailLoginDialog.TAG);
        // Going through the reset flow and back reports nothing to the listener; only the first
        // login's result is recorded.
        assertEquals(1, results.size());

        Screens.tap(again, R.id.closeBtn);
        Screens.tap(open(), R.id.backBtn);
        // Index 1 comes from the close button. Index 2 comes from the back button on a newly
        // opened dialog.
        assertEquals(90201, results.get(1)[0]);
        assertEquals(90204, results.get(2)[0]);
        // The reset is confirmed by the server having received the reset request, not by anything
        // on screen.
        assertNotNull(server.received.stream().filter(r -> r.path.equals("/sdk/requestResetPasswordNPAA.nx")).findFirst().orElse(null));
    }
}
