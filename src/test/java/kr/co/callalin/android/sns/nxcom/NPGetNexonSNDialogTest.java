/*
 * Drives NPGetNexonSNDialog under Robolectric. The open helper builds a dialog in one sign-in
 * mode, attaches a listener that appends every outcome to one shared results list, and shows the
 * dialog. A success appends two entries (the SN result and the provider info) and a failure
 * appends one error code. The single test therefore reads results by position, in call order:
 * native sign-in first, then the web page, then a back press, each on a new dialog over the same
 * activity.
 */
package kr.co.callalin.android.sns.nxcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.Screens;
import kr.co.callalin.android.sns.ServerTest;
import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * The Nexon SN chooser: a provider's native sign-in or its web login page, to the account's SN.
 */
public class NPGetNexonSNDialogTest extends ServerTest {
    /**
     * Provider buttons in the dialog carry their login-type value as view tag, so this int is what
     * the test clicks.
     */
    private static final int GOOGLE = NXToyLoginType.LoginTypeGoogle.getValue();
    /**
     * Every dialog in the test opens over this one activity, and setUp binds the provider manager
     * to it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled in call order across all three dialogs: indexes 0 and 1 come from the native run, 2
     * and 3 from the web run, and 4 from the cancel.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before each test so the manager is bound to the activity before any dialog asks it
        // for a provider.
        NXPProviderManager.getInstance().init(activity);
    }

    private View open(boolean nativeSignIn) {
        // The two nulls and the not-logged-in type are passed unchanged. Only nativeSignIn varies:
        // true uses the provider's native sign-in and false uses its web login page.
        NPGetNexonSNDialog dialog = NPGetNexonSNDialog.newInstance(activity, null, null, nativeSignIn, NXToyLoginType.LoginTypeNotLogined.getValue());
        // onSuccess adds two entries and onFailure one, which is why the test waits for sizes 2
        // and 4 and reads the cancel at index 4.
        dialog.setResultListener(new NPGetNexonSNDialog.NXPGetNexonSNListener() {
            @Override
            public void onSuccess(NXToyNexonSNResult result, NXPProviderAuthenticationInfo info) {
                results.add(result);
                results.add(info);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                results.add(errorCode);
            }
        });
        dialog.showDialog(activity, NPGetNexonSNDialog.TAG);
        // Returns the shown dialog's root view so callers can find the provider buttons by tag.
        return Screens.view(activity, NPGetNexonSNDialog.TAG);
    }

    @Test
    public void nativeSignInAndWebLoginPageBothGiveTheSNAndBackCancels() throws Exception {
        open(true).findViewWithTag(GOOGLE).performClick();
        // The click starts an activity for result. Its request code is read back so the reply can
        // be routed to the same code through NPActivityResultManager.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Bundle account = new Bundle();
        account.putString("id", "1098");
        account.putString("idToken", "id-token-1098");
        // The account bundle under EXTRA_ACCOUNT carries id "1098", and the provider info later
        // reports that same id.
        NPActivityResultManager.getInstance().onActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account));
        // Sign-in finishes asynchronously; two entries in the list mean onSuccess has run.
        Screens.waitFor(() -> results.size() >= 2);
        NXToyNexonSNResult byGoogle = (NXToyNexonSNResult) results.get(0);
        // The numeric SN and its string form must agree.
        assertEquals(String.valueOf(byGoogle.result.nexonSN), byGoogle.result.nexonSNString);
        assertEquals("1098", ((NXPProviderAuthenticationInfo) results.get(1)).getId());
        // A successful sign-in dismisses the dialog, so looking it up by tag gives null.
        assertNull(Screens.dialog(activity, NPGetNexonSNDialog.TAG));

        open(false).findViewWithTag(GOOGLE).performClick();
        // The web path opens a separate dialog, tagged NPDialogBase, that holds the WebView.
        View page = Screens.view(activity, "NPDialogBase");
        String url = shadowOf(Screens.webView(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://login.account.example/login/app/google?scheme=nxp&state="));
        // Feeding the app-scheme redirect that carries a token to the page ends the web login, and
        // Screens.redirect must report true for it.
        assertTrue(Screens.redirect(page, "nxp://NexonComTPAAuth?token=tpa-token-7"));
        Screens.waitFor(() -> results.size() >= 4);
        assertTrue(((NXToyNexonSNResult) results.get(2)).result.nexonSN > 0);
        // The web path delivers no provider info: onSuccess gets null as its second argument.
        assertNull(results.get(3));

        open(true);
        // Back on a freshly opened native dialog reports the user-cancel code through onFailure,
        // which lands at index 4.
        Screens.dialog(activity, NPGetNexonSNDialog.TAG).getDialog().onBackPressed();
        Screens.idle();
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), results.get(4));
    }
}
