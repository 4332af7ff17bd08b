// Stand-in for the Facebook SDK's com.facebook.FacebookActivity, its login screen (LoginManager.LOGIN_ACTION).
package com.facebook;

import android.content.Intent;

import com.callalin.stubs.OneFieldScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The player types the e-mail of a Facebook account and taps Log In: the answer is a new token for
 * that account (its id made from the e-mail) and its graph node, whose friends are the others who
 * logged in to the game here. Back leaves the screen unanswered.
 */
public class FacebookActivity extends OneFieldScreen {
    /** The Facebook users who logged in to this game, by id, with their nodes. */
    private static final Map<String, JSONObject> players = new LinkedHashMap<>();

    public FacebookActivity() {
        super("Log in to Facebook", "Email", "Log In");
    }

    @Override
    protected String answer(String email) {
        // No password is asked or checked, unlike the real login.
        if (!isEmail(email)) {
            return "Enter the email of your account";
        }
        String id = idOf(email);
        try {
            players.put(id, new JSONObject().put("id", id).put("name", email.substring(0, email.indexOf('@'))));
            JSONArray friends = new JSONArray();
            for (JSONObject player : players.values()) {
                if (!id.equals(player.getString("id"))) {
                    friends.put(player);
                }
            }
            JSONObject me = new JSONObject(players.get(id).toString()).put("email", email).put("friends", friends);
            // The token is a random UUID, not one issued by Facebook's servers.
            setResult(RESULT_OK, new Intent().putExtra("access_token", UUID.randomUUID().toString()).putExtra("user_id", id)
                    .putExtra("me", me.toString()));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return null;
    }
}
