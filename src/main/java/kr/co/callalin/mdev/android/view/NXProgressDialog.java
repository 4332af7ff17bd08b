/*
 * Gives the shared loading dialog a name in this package; it adds nothing to NPLoadingDialog
 * beyond binding it to an Activity.
 */
package kr.co.callalin.mdev.android.view;

import android.app.Activity;

import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

/**
 * The busy spinner of the Nexon.net login: NPLoadingDialog, whose show and dismiss may come from
 * the request threads.
 */
public class NXProgressDialog extends NPLoadingDialog {
    public NXProgressDialog(Activity activity) {
        super(activity);
    }
}
