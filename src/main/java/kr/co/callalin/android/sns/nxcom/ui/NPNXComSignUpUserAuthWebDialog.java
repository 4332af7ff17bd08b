/*
 * Loads a verification page inside the web dialog base: newInstance keeps the session, url and
 * postData in the arguments, and createView builds the base view before handing url and postData
 * to initNXJoinAuth.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The verification page a join page opens as a pop-up (nxp://authpopup): url posted with
 * postData; its nxp://authsuccess result goes back under KEY_RESULT.
 */
public class NPNXComSignUpUserAuthWebDialog extends NPNXComWebDialog {

    private static final String KEY_URL = "url";
    private static final String KEY_POST_DATA = "postData";

    public static NPNXComSignUpUserAuthWebDialog newInstance(Activity activity, String session, String url, String postData) {
        NPNXComSignUpUserAuthWebDialog dialog = new NPNXComSignUpUserAuthWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        args.putString(KEY_URL, url);
        args.putString(KEY_POST_DATA, postData);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        // Both values come back from the arguments unchanged; a null url or postData is passed
        // through as is.
        initNXJoinAuth(getArguments().getString(KEY_URL), getArguments().getString(KEY_POST_DATA));
        return view;
    }
}
