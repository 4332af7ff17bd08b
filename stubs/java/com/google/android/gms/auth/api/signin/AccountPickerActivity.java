// Stand-in for Play services' Google account picker, the screen of GoogleSignInClient's sign-in Intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The player types an account's e-mail and taps Next: the answer carries that account (its id made
 * from the e-mail, the e-mail if asked for, an id token for the asked server client id). Back
 * leaves the screen unanswered.
 */
public class AccountPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Choose an account");
        final EditText email = new EditText(this);
        email.setId(android.R.id.input);
        email.setHint("Email");
        Button next = new Button(this);
        next.setId(android.R.id.button1);
        next.setText("Next");
        next.setOnClickListener(v -> pick(email));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(email);
        layout.addView(next);
        setContentView(layout);
    }

    private void pick(EditText field) {
        String email = field.getText().toString().trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            field.setError("Enter a valid email");
            return;
        }
        String id = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        Bundle account = new Bundle();
        account.putString("id", id);
        account.putString("displayName", email.substring(0, email.indexOf('@')));
        if (getIntent().getBooleanExtra("requestEmail", false)) {
            account.putString("email", email);
        }
        String audience = getIntent().getStringExtra("serverClientId");
        if (audience != null) {
            String claims = "{\"iss\":\"accounts.google.com\",\"aud\":\"" + audience + "\",\"sub\":\"" + id + "\",\"email\":\"" + email + "\"}";
            account.putString("idToken", "eyJhbGciOiJub25lIn0." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".");
        }
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account));
        finish();
    }
}
