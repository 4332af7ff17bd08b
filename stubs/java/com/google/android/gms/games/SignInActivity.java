// Stand-in for the Play Games sign-in screen that a ConnectionResult's resolution starts.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The player types a gamer name and taps Continue: that player (its id made from the name) is
 * signed in to PlayGamesAccount and the screen answers OK. Back leaves it cancelled.
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Sign in to Play Games");
        final EditText name = new EditText(this);
        name.setId(android.R.id.input);
        name.setHint("Gamer name");
        Button next = new Button(this);
        next.setId(android.R.id.button1);
        next.setText("Continue");
        next.setOnClickListener(v -> signIn(name));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(name);
        layout.addView(next);
        setContentView(layout);
    }

    private void signIn(EditText field) {
        String name = field.getText().toString().trim();
        if (name.isEmpty()) {
            field.setError("Enter a gamer name");
            return;
        }
        String id = "g" + (UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        PlayGamesAccount.current().signIn(new Player(id, name, System.currentTimeMillis()));
        setResult(RESULT_OK);
        finish();
    }
}
