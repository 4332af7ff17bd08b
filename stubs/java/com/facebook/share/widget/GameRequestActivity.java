// Stand-in for the Facebook game request screen that GameRequestDialog starts (REQUEST_ACTION).
package com.facebook.share.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.callalin.stubs.OneFieldScreen;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Shows the message; the field holds the recipients' ids (the game's, if it gave any). Send answers
 * a new request id and the recipients (none logged in or no recipient: refused); back cancels.
 */
public class GameRequestActivity extends OneFieldScreen {
    public GameRequestActivity() {
        super("Send a game request", "Friends' ids, separated by commas", "Send");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> to = getIntent().getStringArrayListExtra("to");
        ((EditText) findViewById(android.R.id.input)).setText(to == null ? "" : TextUtils.join(", ", to));
    }

    @Override
    protected String shows() {
        return getIntent().getStringExtra("message");
    }

    @Override
    protected String answer(String typed) {
        if (AccessToken.getCurrentAccessToken() == null) {
            return "Log in to Facebook first";
        }
        if (typed.isEmpty()) {
            return "Choose at least one friend";
        }
        // Any ids are taken as typed, with none of the real dialog's friend picking: "1, 2" sends
        // to [1, 2].
        setResult(RESULT_OK, new Intent().putExtra("request", idOf(UUID.randomUUID().toString()))
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList(typed.split("\\s*,\\s*")))));
        return null;
    }
}
