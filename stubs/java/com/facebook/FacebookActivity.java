// Stand-in for the Facebook SDK's com.facebook.FacebookActivity, its login screen (LoginManager.LOGIN_ACTION).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The player types the e-mail of a Facebook account and taps Log In: the answer is a new token for
 * that account (its id made from the e-mail) and its graph node, whose friends are the others who
 * logged in to the game here. Back leaves the screen unanswered.
 */
public class FacebookActivity extends Activity {
    /** The Facebook users who logged in to this game, by id, with their nodes. */
    private static final Map<String, JSONObject> players = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Log in to Facebook");
        final EditText email = new EditText(this);
        email.setId(android.R.id.input);
        email.setHint("Email");
        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText("Log In");
        login.setOnClickListener(v -> logIn(email));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(email);
        layout.addView(login);
        setContentView(layout);
    }

    private void logIn(EditText field) {
        String email = field.getText().toString().trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            field.setError("Enter the email of your account");
            return;
        }
        String id = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        try {
            players.put(id, new JSONObject().put("id", id).put("name", email.substring(0, email.indexOf('@'))));
            JSONArray friends = new JSONArray();
            for (JSONObject player : players.values()) {
                if (!id.equals(player.getString("id"))) {
                    friends.put(player);
                }
            }
            JSONObject me = new JSONObject(players.get(id).toString()).put("email", email).put("friends", friends);
            setResult(RESULT_OK, new Intent().putExtra("access_token", UUID.randomUUID().toString()).putExtra("user_id", id)
                    .putExtra("me", me.toString()));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        finish();
    }
}
