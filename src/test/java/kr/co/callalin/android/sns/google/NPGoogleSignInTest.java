/*
 * Tests Google sign-in by answering the account picker the provider starts. The login helper
 * checks the picker's action and server client id, replies through NPActivityResultManager and
 * waits for the provider's answer. The Bundle put under EXTRA_ACCOUNT supplies the id, e-mail and
 * id token. getAccessToken and getUserInfo later return those same values, so they rely on the
 * earlier login.
 */
package kr.co.callalin.android.sns.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.callalin.android.sns.AuthAnswer;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

/**
 * Google sign-in through the provider the manager hands out; the player answers the account picker.
 */
@RunWith(RobolectricTestRunner.class)
public class NPGoogleSignInTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A null pickerAnswer is sent as RESULT_CANCELED with no data.
     */
    private AuthAnswer login(NPGoogleSignIn google, Intent pickerAnswer) throws Exception {
        AuthAnswer answer = new AuthAnswer();
        google.login(activity, answer);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, picker.intent.getAction());
        // The picker must carry the configured web client id as serverClientId.
        assertEquals("web-client-id.test", picker.intent.getStringExtra("serverClientId"));
        NPActivityResultManager.getInstance().onActivityResult(picker.requestCode,
                pickerAnswer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, pickerAnswer);
        return answer.await();
    }

    @Test
    public void pickedAccountGivesIdTokenAndEmailAndLogoutForgetsIt() throws Exception {
        NXPProviderManager.getInstance().init(activity);
        NPGoogleSignIn google = (NPGoogleSignIn) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGoogle.getValue());
        // Cancelling the picker gives the Google user-cancel code.
        assertEquals(NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode(), login(google, null).code);

        Bundle account = new Bundle();
        account.putString("id", "1098");
        account.putString("email", "alice@mail.example");
        account.putString("displayName", "Alice");
        account.putString("idToken", "id-token-1098");
        AuthAnswer login = login(google, new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account));
        assertEquals(0, login.code);
        assertEquals("1098", login.data.getString("KEY_ID"));
        AuthAnswer token = new AuthAnswer();
        google.getAccessToken(activity, token);
        // The access token handed out is the account's id token.
        assertEquals("id-token-1098", token.await().data.getString("KEY_ACCESSTOKEN"));
        AuthAnswer info = new AuthAnswer();
        google.getUserInfo(activity, info);
        assertEquals("alice@mail.example", info.await().data.getString("KEY_EMAIL"));

        google.logout(activity, null);
        // Logout with no listener still disconnects.
        assertFalse(google.isConnected());
    }
}
