// Stand-in for Play services' Google account picker, the screen of GoogleSignInClient's sign-in Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.callalin.stubs.OneFieldScreen;

import java.nio.charset.StandardCharsets;

/**
 * The player types an account's e-mail and taps Next: the answer carries that account (its id made
 * from the e-mail, the e-mail if asked for, an id token for the asked server client id). Back
 * leaves the screen unanswered.
 */
public class AccountPickerActivity extends OneFieldScreen {
    public AccountPickerActivity() {
        super("Choose an account", "Email", "Next");
    }

    @Override
    protected String answer(String email) {
        if (!isEmail(email)) {
            return "Enter a valid email";
        }
        String id = idOf(email);
        Bundle account = new Bundle();
        account.putString("id", id);
        account.putString("displayName", email.substring(0, email.indexOf('@')));
        if (getIntent().getBooleanExtra("requestEmail", false)) {
            account.putString("email", email);
        }
        String audience = getIntent().getStringExtra("serverClientId");
        if (audience != null) {
            String claims = "{\"iss\":\"accounts.google.com\",\"aud\":\"" + audience + "\",\"sub\":\"" + id + "\",\"email\":\"" + email + "\"}";
            // The token's last part, where a signature belongs, is left empty, unlike a
            // Google-issued ID token, which Google signs so that a server can verify it.
            account.putString("idToken", "eyJhbGciOiJub25lIn0." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".");
        }
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account));
        return null;
    }
}
