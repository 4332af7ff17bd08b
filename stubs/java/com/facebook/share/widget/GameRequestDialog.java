// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog: the request screen
// is an activity started for result (REQUEST_ACTION, the content's fields as extras); its answer
// carries "request" (the id) and the "to" recipients, or "error"; no answer is a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public final class GameRequestDialog {
    public static final String REQUEST_ACTION = "com.facebook.FacebookActivity.GAME_REQUEST";
    public static final int REQUEST_CODE = 64210;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(REQUEST_ACTION).putExtras(content.toBundle()), REQUEST_CODE);
    }
}
