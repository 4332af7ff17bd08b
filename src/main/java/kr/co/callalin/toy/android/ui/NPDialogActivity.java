/*
 * Hosts one NPDialogBase fragment inside an otherwise bare activity. It finishes itself, with no
 * transition animation, when that dialog is dismissed or closeDialog is called. Activity results
 * and permission results that arrive here are passed on to NPAccount.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.callalin.npaccount.NPAccount;

public class NPDialogActivity extends Activity {

    public void showDialog(@NonNull NPDialogBase dialog, @Nullable String tag) {
        // Skips showing when a fragment with this tag is already attached, so repeated calls do
        // not stack copies of the dialog.
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            // Routing the dialog's dismissal to this activity means closing the dialog also closes
            // its host.
            dialog.setDismissDelegate(new NPDialogBase.NPDialogDismissDelegate() {
                @Override
                public void dismiss() {
                    finishActivity();
                }
            });

            dialog.showDialog(this, tag);
        }
    }

    public void closeDialog() {
        finishActivity();
    }

    private void finishActivity() {
        // Avoids calling finish again on an activity that is already finishing or destroyed.
        if (isActivityFinishing() == false) {
            finish();
            // Zero resource ids suppress the exit animation.
            overridePendingTransition(0, 0);
        }
    }

    private boolean isActivityFinishing() {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isFinishing() || isDestroyed();
        } else {
            return isFinishing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
