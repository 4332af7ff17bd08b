// Stand-in for the Facebook share screen that ShareDialog starts (SHARE_ACTION).
package com.facebook.share.widget;

import android.content.Intent;
import android.os.Bundle;

import com.callalin.stubs.OneFieldScreen;
import com.facebook.AccessToken;

import java.util.List;
import java.util.UUID;

/** Shows the content; Post answers a new post id of the logged-in user (none logged in: refused); back cancels. */
public class ShareActivity extends OneFieldScreen {
    public ShareActivity() {
        super("Share on Facebook", null, "Post");
    }

    @Override
    protected String shows() {
        Bundle content = getIntent().getExtras();
        StringBuilder shown = new StringBuilder();
        for (String key : new String[] {"title", "description", "link", "picture", "photos"}) {
            Object value = content.get(key);
            if (value != null) {
                shown.append(key).append(": ").append(value instanceof List ? ((List<?>) value).size() : value).append('\n');
            }
        }
        return shown.toString().trim();
    }

    @Override
    protected String answer(String typed) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A logged-in token is required here, while the SDK's share dialog can post through the
        // Facebook app without one.
        if (token == null) {
            return "Log in to Facebook first";
        }
        setResult(RESULT_OK, new Intent().putExtra("postId", token.getUserId() + "_" + idOf(UUID.randomUUID().toString())));
        return null;
    }
}
