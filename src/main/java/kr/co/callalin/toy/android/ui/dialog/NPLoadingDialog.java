/*
 * Loading dialog whose show and dismiss may be called from any thread; each request runs directly
 * on the main thread or is posted to a main-looper handler. The isShow flag records the latest
 * request at once and is what isShowing returns. As a result, a dismiss issued before a posted
 * show runs cancels that show. Both paths skip the window work when the owner activity is
 * finishing. Back presses close the dialog only after setCancelable(true).
 */
package kr.co.callalin.toy.android.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXDialog;

public class NPLoadingDialog extends NXDialog {
    private Handler handler;
    private boolean isShow = false;
    private boolean isCancelable = false;

    public NPLoadingDialog(Activity activity) {
        super(activity);

        setOwnerActivity(activity);
        // Bound to the main looper so runnables posted from background threads execute on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the progress layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.nx_progressbar_big_style);
    }

    @Override
    public void dismiss() {
        // Cleared before posting so that a still-pending show runnable sees the dismiss and skips
        // showing.
        isShow = false;
        if(!getOwnerActivity().isFinishing() ) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NPLoadingDialog.super.dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (isCancelable) {
            super.onBackPressed();
        }
    }

    @Override
    public void setCancelable(boolean isCancel) {
        super.setCancelable(isCancel);

        // Kept separately because onBackPressed consults it to decide whether back closes the
        // dialog.
        isCancelable = isCancel;
    }

    @Override
    public void show() {
        isShow = true;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getOwnerActivity().isFinishing()) {
                    isShow = false;
                } else if (isShow) {
                    // Skipped when dismiss was requested before this runnable ran.
                    NPLoadingDialog.super.show();
                }
            }
        });

    }

    private void runOnUiThread(Runnable runnable) {
        // Already on the main thread: run synchronously so state changes happen in call order.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }

    }

    @Override
    public boolean isShowing() {
        // Reports the requested state rather than the window's, so it can be true before a posted
        // show has actually run.
        return isShow;
    }
}
