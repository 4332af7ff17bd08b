/*
 * Wraps a result listener so that a banned-user error can be shown in a confirm dialog before the
 * result is passed on. onResult compares the error code with AUTH_BANNED_USER and reads the shared
 * ban-dialog preference. When both hold, a dialog is posted to the UI thread and the result is
 * dispatched only once it is dismissed; otherwise dispatch happens at once. Dispatch hands the
 * result to whichever callback the constructor received and clears the activity and both callback
 * fields.
 */
package kr.co.callalin.npaccount.services;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPBanUserHandler implements NPListener {

    /**
     * Internal hook run when the dialog ends by its button or by cancel, or at once when the
     * activity is not running.
     */
    interface PopupCallback {
        void onDismiss();
    }

    /**
     * Receives the ban outcome together with the untouched result, so the caller can decide what
     * to do when no dialog was shown.
     */
    public interface NXPBanUserCallback {
        void onHandled(boolean isBannedUser, boolean useBanDialog, NXToyResult toyResult);
    }

    private Activity activity;
    private NPListener npListener;
    private NXPBanUserCallback banUserCallback;

    /**
     * Each constructor sets exactly one of the two callbacks and leaves the other null.
     */
    public NXPBanUserHandler(@NonNull Activity activity, @Nullable NXPBanUserCallback banUserCallback) {
        this.activity = activity;
        this.npListener = null;
        this.banUserCallback = banUserCallback;
    }

    public NXPBanUserHandler(@NonNull Activity activity, @Nullable NPListener npListener) {
        this.activity = activity;
        this.npListener = npListener;
        this.banUserCallback = null;
    }

    @Override
    public void onResult(final NXToyResult result) {
        // A null result would throw here, since errorCode is read directly.
        boolean isBannedUser = (result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode());
        boolean useBanDialog = NXToyCommonPreferenceController.getInstance().useBanDialog();

        if (isBannedUser && useBanDialog) {
            // The message is the server error text with its numeric code appended in parentheses.
            String message = (result.errorText + "(" + result.errorCode + ")");
            showConfirmPopup(activity, message, new PopupCallback() {
                @Override
                public void onDismiss() {
                    // Literal true flags are correct here, because this branch runs only when both
                    // checks held.
                    dispatchResult(true, true, result);
                }
            });
        } else {
            dispatchResult(isBannedUser, useBanDialog, result);
        }
    }

    private void dispatchResult(boolean isBannedUser, boolean useBanDialog, NXToyResult toyResult) {
        // Drops the activity reference once the result is on its way, so the handler no longer
        // holds it.
        activity = null;

        // Each callback is copied to a local and its field cleared before it is invoked, so a
        // reentrant dispatch during the callback finds nothing to call again.
        NXPBanUserCallback banUserCallback = this.banUserCallback;
        this.banUserCallback = null;
        if (banUserCallback != null) {
            banUserCallback.onHandled(isBannedUser, useBanDialog, toyResult);
        }

        // With the NPListener constructor, the plain listener gets the result without the ban
        // flags.
        NPListener npListener = this.npListener;
        this.npListener = null;
        if (npListener != null) {
            npListener.onResult(toyResult);
        }
    }

    private void showConfirmPopup(@NonNull final Activity activity, final String message, @Nullable final PopupCallback callback) {
        // Android dialogs must be created on the UI thread; runOnUiThread runs the body at once if
        // already there, otherwise posts it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // When NXActivityUtil reports the activity as not running, no dialog is built but
                // onDismiss still fires, so the result is dispatched anyway.
                if (NXActivityUtil.isNotRunningActivity(activity)) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    return;
                }

                // The button label comes from the locale manager, using the application context.
                String positive = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.confirm);

                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(positive, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm button and the cancel listener below both lead to
                                // onDismiss, so the result is dispatched whichever way the dialog
                                // ends.
                                if (callback != null) {
                                    callback.onDismiss();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (callback != null) {
                                    callback.onDismiss();
                                }
                            }
                        });
                builder.show();
            }
        });
    }
}
