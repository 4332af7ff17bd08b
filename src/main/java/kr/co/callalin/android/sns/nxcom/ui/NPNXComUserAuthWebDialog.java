/*
 * Shows the verification page in the web dialog base: createView builds the base view, then
 * initNXAuth loads the page.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The member site's real-name verification page for the account that appcrypt stands for.
 */
public class NPNXComUserAuthWebDialog extends NPNXComWebDialog {

    public static NPNXComUserAuthWebDialog newInstance(Activity activity, String appcrypt, String session) {
        NPNXComUserAuthWebDialog dialog = new NPNXComUserAuthWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        // initNXAuth takes no arguments, so the appcrypt and the session reach it only through
        // this bundle.
        args.putString(KEY_APPCRYPT, appcrypt);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        initNXAuth();
        return view;
    }
}
