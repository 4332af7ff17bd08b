// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: the share screen is an
// activity started for result (SHARE_ACTION, the content's fields as extras); its answer carries
// the "postId", or "error"; no answer is a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    public static final String SHARE_ACTION = "com.facebook.FacebookActivity.SHARE";
    public static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                }
            }
        });
    }

    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent(SHARE_ACTION).putExtras(content.toBundle()), REQUEST_CODE);
    }
}
