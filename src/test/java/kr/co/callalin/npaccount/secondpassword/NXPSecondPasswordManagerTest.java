/*
 * Tests the second password from start to end, both through NPAccount's dialogs, where the test
 * types into fields and taps buttons, and through the manager directly. Callbacks store their
 * answer in the result field inherited from ServerTest, and await() waits on that field, so every
 * request is paired with one await before the next request goes out. A counter of tries starts at
 * five and drops by one for each wrong password. A correct password brings it back to five. At
 * zero the password is locked until it is reset and set again.
 */
package kr.co.callalin.npaccount.secondpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;

/**
 * The second password against the stand-in server: its screens as a player uses them, and the
 * direct calls.
 */
public class NXPSecondPasswordManagerTest extends ServerTest {
    @Before
    public void setUp() {
        // Every test puts npsn 71 and the guest login type into the session, so all of its
        // requests speak for the same account.
        NXToySessionManager.getInstance().getSession().setNpsn(71L);
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeGuest.getValue());
    }

    /** Waits for the screen's notice or the result, whichever the answer brings. */
    private void tapAndWait(Dialog dialog, int id) throws InterruptedException {
        // Idling the main looper for a second lets the dialog finish showing, and lets any UI work
        // from an earlier answer run, before the notice is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView notice = dialog.findViewById(R.id.secondPasswordNotice);
        // The notice is cleared first so that the wait below can tell a new notice from an old
        // one. Without this, a notice left over from the previous try would end the wait at once.
        notice.setText("");
        dialog.findViewById(id).performClick();
        // The wait ends on whichever comes first: a result delivered to the callback, or a fresh
        // notice. A wrong password (notice) and an accepted one (result) both end it.
        Screens.waitFor(() -> result != null || notice.getText().length() > 0);
    }

    /**
     * Fills a field found by its id, cast to TextView, much as typing would.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void setupRegistersThenVerifyAsksThePassword() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NPAccount.getInstance(activity).setupSecondPassword(activity, r -> result = r);
        Dialog register = Screens.shownDialog();
        type(register, R.id.secondPasswordEmail, "player@example.com");
        type(register, R.id.secondPasswordInput, "2468");
        type(register, R.id.secondPasswordConfirmInput, "2468");
        // The tap sends the registration, and its answer arrives through the callback passed to
        // setupSecondPassword.
        tapAndWait(register, R.id.secondPasswordPositiveButton);
        NXToySecondPasswordResult setup = (NXToySecondPasswordResult) await();
        assertEquals(NXToyRequestTag.SetupSecondPassword.getValue(), setup.requestTag);
        assertEquals(NXPSecondPasswordState.Registered.getValue(), setup.result.authStatus);

        NPAccount.getInstance(activity).verifySecondPassword(activity, r -> result = r);
        Dialog verify = Screens.shownDialog();
        // The first try is wrong, so one of the five tries is used up and the notice should say 4
        // remain.
        type(verify, R.id.secondPasswordInput, "1111");
        tapAndWait(verify, R.id.secondPasswordPositiveButton);
        assertTrue(((TextView) verify.findViewById(R.id.secondPasswordNotice)).getText().toString().contains("4 tries left"));
        type(verify, R.id.secondPasswordInput, "2468");
        tapAndWait(verify, R.id.secondPasswordPositiveButton);
        NXToyResult verified = await();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), verified.errorCode);
        assertEquals(NXToyRequestTag.VerifySecondPassword.getValue(), verified.requestTag);
    }

    @Test
    public void closingWhileTheRightPasswordIsCheckedGivesOnlyTheCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPSecondPasswordManager manager = NXPSecondPasswordManager.getInstance();
        manager.registerSecondPassword("player@example.com", "2468", r -> result = r);
        await();
        List<NXToyResult> results = new ArrayList<>();
        // The callbacks are collected in a list instead of the shared field, so the test can count
        // how many answers reach the caller.
        NPAccount.getInstance(activity).verifySecondPassword(activity, results::add);
        Dialog verify = Screens.shownDialog();
        type(verify, R.id.secondPasswordInput, "1111");
        tapAndWait(verify, R.id.secondPasswordPositiveButton);
        assertEquals(4, manager.getRemainedCount());
        type(verify, R.id.secondPasswordInput, "2468");
        // Unlike tapAndWait, nothing here waits after the positive tap. Close is tapped while the
        // right password is still being checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.findViewById(R.id.secondPasswordPositiveButton).performClick();
        verify.findViewById(R.id.secondPasswordCloseButton).performClick();
        // The counter returning to 5 shows that the correct password was accepted. Even so, the
        // caller gets exactly one answer, and it is USER_CANCEL.
        Screens.waitFor(() -> manager.getRemainedCount() == 5);
        assertEquals(1, results.size());
        assertEquals(NXToyErrorCode.USER_CANCEL.getCode(), results.get(0).errorCode);
    }

    @Test
    public void fiveWrongPasswordsLockItUntilResetAndSetAgain() throws Exception {
        NXPSecondPasswordManager manager = NXPSecondPasswordManager.getInstance();
        // Registering directly, with no dialog, gives the verify calls below a password to check.
        manager.registerSecondPassword("player@example.com", "2468", r -> result = r);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), await().errorCode);
        // The loop counts down from 4 to 0 because each wrong try lowers getRemainedCount by one.
        // After five wrong tries, none remain.
        for (int tries = 4; tries >= 0; tries--) {
            manager.verifySecondPassword("1111", r -> result = r);
            NXToyResult wrong = await();
            assertEquals(NXToyRequestTag.VerifySecondPassword.getValue(), wrong.requestTag);
            assertEquals(tries, manager.getRemainedCount());
        }
        // With no tries left, even the registered password fails with the locked code, and the
        // state reads Locked.
        manager.verifySecondPassword("2468", r -> result = r);
        assertEquals(NXToyErrorCode.SECOND_PASSWORD_LOCKED.getCode(), await().errorCode);
        assertEquals(NXPSecondPasswordState.Locked, manager.getStatus());

        // The registered-email request is made while the password is locked, and it answers with
        // its own request tag.
        manager.sendSecondPasswordRegisteredEmail(r -> result = r);
        assertEquals(NXToyRequestTag.SendSecondPasswordRegisteredEmail.getValue(), await().requestTag);
        // Reset moves the state to Reset. setSecondPassword then stores a new password, and that
        // password verifies successfully.
        manager.resetSecondPassword(r -> result = r);
        await();
        assertEquals(NXPSecondPasswordState.Reset, manager.getStatus());
        manager.setSecondPassword("1357", r -> result = r);
        await();
        manager.verifySecondPassword("1357", r -> result = r);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), await().errorCode);
    }
}
