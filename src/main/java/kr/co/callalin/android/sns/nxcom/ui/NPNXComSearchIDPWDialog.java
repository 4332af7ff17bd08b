/*
 * Opens the web dialog base on one of two pages: newInstance puts the session and a mode in the
 * arguments, and createView builds the base view first, then loads one page or the other.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The member site's find-ID (mode 0) or find-password (mode 1) page.
 */
public class NPNXComSearchIDPWDialog extends NPNXComWebDialog {

    private static final String KEY_MODE = "mode";

    public static NPNXComSearchIDPWDialog newInstance(Activity activity, String session, int mode) {
        NPNXComSearchIDPWDialog dialog = new NPNXComSearchIDPWDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        args.putInt(KEY_MODE, mode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        // Any value but 0 opens find-password, and a missing mode reads as 0.
        if (getArguments().getInt(KEY_MODE) == 0) {
            initSearchID();
        } else {
            initSearchPW();
        }
        return view;
    }
}
