/*
 * Fetches a plate group's game information with NXToyGetPlateRequest and shows it in
 * NPGameInfoDialog. The server's result set is turned back into JSON with Gson before it reaches
 * the dialog. When the dialog is dismissed through its delegate, the manager closes it and reports
 * success. A single shared instance serves all calls.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.NXPFinalizer;
import com.google.gson.Gson;

import java.util.Map;

import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.request.NXToyGetPlateRequest;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;

/**
 * Shows the game information plate (rating, content labels, publisher) the server keeps for a
 * plate group. The listener hears a failed fetch, or success when the user closes the plate; both
 * tagged ShowPlate.
 */
public class NXToyPlateManager {
    private static NXToyPlateManager instance;
    /**
     * Clears the singleton when it runs, so the next getInstance call builds a new one.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    public static synchronized NXToyPlateManager getInstance() {
        if (instance == null) {
            instance = new NXToyPlateManager();
        }
        return instance;
    }

    public void showPlate(final Activity activity, int group, Map<String, Object> params, final NPPlateListener listener) {
        // The dialog is built inside the callback, so nothing shows until the request completes.
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetPlateRequest(group, params), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                final int tag = NXToyRequestTag.ShowPlate.getValue();
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The failed result is re-tagged ShowPlate before it reaches the listener,
                    // which replaces the request's own tag.
                    result.requestTag = tag;
                    listener.onActionPerformedResult(result);
                    return;
                }
                // The cast holds because NXToyGetPlateRequest sets NXToyGameInfoResult as its
                // result class.
                final NPGameInfoDialog dialog = NPGameInfoDialog.newInstance(activity, new Gson().toJson(((NXToyGameInfoResult) result).result));
                dialog.setDismissDelegate(new NPDialogBase.NPDialogDismissDelegate() {
                    @Override
                    public void dismiss() {
                        dialog.dismissAllowingStateLoss();
                        // A new success result is built here instead of reusing the fetch result.
                        listener.onActionPerformedResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", tag));
                    }
                });
                dialog.showDialog(activity, NPGameInfoDialog.TAG);
            }
        });
    }
}
