package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;

import com.callalin.platform.NXPFinalizer;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * Shows web pages (terms, notices, sign-up pages) in the SDK's web dialog, one at a time.
 */
public class NXBoardManager {
    private static NXBoardManager instance;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NXPWebDialog webDialog;

    public static synchronized NXBoardManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBoardManager();
        }
        return instance;
    }

    /** The listener hears the dialog's close result (tag CloseWeb). */
    public void showWeb(final Activity activity, final NXPWebInfo webInfo, final NPCloseListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDialog = NXPWebDialog.newInstance(activity, webInfo);
                webDialog.setCloseListener(listener);
                // The arguments carry webInfo as JSON, which drops the listeners.
                webDialog.setSchemeActions(webInfo.getSchemeActions());
                webDialog.showDialog(activity, NXPWebDialog.TAG);
            }
        });
    }

    public void closeWeb() {
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
    }
}
