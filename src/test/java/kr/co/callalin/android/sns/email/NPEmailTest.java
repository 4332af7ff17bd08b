/*
 * Runs e-mail login through NPAccount.login, where the check screen sends the typed address down
 * one of two paths. An unknown address goes to sign-up and the terms dialog; a known one goes to
 * the password dialog. Every login and logout callback writes the inherited result field that
 * await reads. Each await therefore follows the call whose result it checks.
 */
package kr.co.callalin.android.sns.email;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

/** E-mail login by type: a new address signs up then is signed in; a known one takes its password. */
public class NPEmailTest extends ServerTest {
    private static final String EMAIL = "nia@mail.example";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        // Registers the providers before any login in the test.
        NXPProviderManager.getInstance().init(activity);
    }

    /** Logs in by type 2, types the e-mail and continues to the screen of this tag. */
    private View enter(String tag) throws Exception {
        NPAccount.getInstance(activity).login(activity, NPAccount.LoginTypeEmail, r -> result = r);
        View check = Screens.view(activity, NPEmailLoginCheckDialog.TAG);
        Screens.type(check, R.id.etEmailInput, EMAIL);
        Screens.tap(check, R.id.btContinue);
        // Uses await rather than view because the next dialog is not yet open when the tap
        // returns.
        return Screens.await(activity, tag);
    }

    @Test
    public void newAddressSignsUpThenSignsInAndKnownOneTakesItsPassword() throws Exception {
        View signUp = enter(NPEmailSignUpDialog.TAG);
        assertEquals(EMAIL, Screens.text(signUp, R.id.tvEmail));
        Screens.type(signUp, R.id.etPasswordInput, "pw-1");
        Screens.tap(signUp, R.id.btSignUp);
        // Sign-up finishes only after all terms are agreed to.
        Screens.tap(Screens.await(activity, "NXPTermsDialog"), R.id.npterms_agree_all);
        NXToyLoginResult signedUp = (NXToyLoginResult) await();
        assertEquals(0, signedUp.errorCode);
        // Sign-up leaves the account signed in with the e-mail login type.
        assertEquals(NPAccount.LoginTypeEmail, NPAccount.getInstance(activity).getLoginType());

        NPAccount.getInstance(activity).logout(r -> result = r);
        await();
        // Back from the password screen reopens the e-mail entry with the address kept.
        Screens.tap(enter(NPEmailLoginDialog.TAG), R.id.backBtn);
        View check = Screens.view(activity, NPEmailLoginCheckDialog.TAG);
        // Continue is tapped without typing, so the kept address is what must carry the flow to
        // the password dialog again.
        Screens.tap(check, R.id.btContinue);
        View password = Screens.await(activity, NPEmailLoginDialog.TAG);
        Screens.type(password, R.id.etPasswordInput, "pw-1");
        Screens.tap(password, R.id.btLogin);
        // A matching npSN shows that the password login reached the account made by sign-up.
        assertEquals(signedUp.result.npSN, ((NXToyLoginResult) await()).result.npSN);
        assertEquals(NPAccount.LoginTypeEmail, NPAccount.getInstance(activity).getLoginType());

        enter(NPEmailLoginDialog.TAG);
        // Backing out of both dialogs ends the pending login with 90204.
        Screens.dialog(activity, NPEmailLoginDialog.TAG).getDialog().onBackPressed();
        Screens.dialog(activity, NPEmailLoginCheckDialog.TAG).getDialog().onBackPressed();
        assertEquals(90204, await().errorCode);
    }
}
