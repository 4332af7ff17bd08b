/*
 * show and dismiss share the static dialog and both hold the class lock. A show therefore always
 * replaces the previous spinner instead of stacking a second one.
 */
package com.callalin.platform.store.internal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The one spinner the store shows over the game while a payment or restore runs; it cannot be
 * cancelled by the player. At most one is on screen.
 */
public class LoadingProgressBar {

    private static Dialog dialog;

    public static synchronized void show(Activity activity) {
        // The earlier spinner is removed first, so even a show that returns early for a finishing
        // Activity leaves no spinner up.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog progress = new Dialog(activity);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setCancelable(false);
        progress.setContentView(new ProgressBar(activity));
        // A transparent window background leaves only the spinner visible over the game.
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.show();
        dialog = progress;
    }

    public static synchronized void dismiss() {
        if (dialog != null) {
            // A dialog already closed, for example with its Activity, is not dismissed again, but
            // the reference is still dropped.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
