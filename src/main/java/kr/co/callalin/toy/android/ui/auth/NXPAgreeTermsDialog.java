/*
 * Extends NXPTermsDialog: newInstance keeps the term IDs in a field, and the two flags go into the
 * arguments Bundle. showDialog fetches the terms first and calls the base showDialog only
 * afterwards, with the filtered list, so nothing is shown if the fetch fails; that failure goes to
 * the listener kept here.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms dialog of terms API version 1: it takes term IDs (null for every term), fetches the
 * terms list when shown and keeps the terms with those IDs. With the save-terms flag it is the
 * pre-agreement dialog (the choices go back to the caller); otherwise it saves the agreement.
 */
public class NXPAgreeTermsDialog extends NXPTermsDialog {
    private static final String KEY_IS_NEED_REQUIRED_TERMS = "isNeedRequiredTerms";
    private static final String KEY_IS_PRE_AGREEMENT = "isPreAgreement";

    private ArrayList<Integer> termIdList;
    /**
     * A copy of the result listener, kept so showDialog can report a failed fetch before the base
     * dialog exists on screen.
     */
    private NPListener listener;

    public static NXPAgreeTermsDialog newInstance(Activity activity, ArrayList<Integer> needToAgreeTermIdList) {
        NXPAgreeTermsDialog dialog = new NXPAgreeTermsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(bundle);
        dialog.termIdList = needToAgreeTermIdList;
        return dialog;
    }

    public void setSaveTermsListFlag(boolean saveTermsList) {
        // getArguments must already be set, as newInstance does; on a dialog built any other way
        // this throws NullPointerException.
        getArguments().putBoolean(KEY_IS_PRE_AGREEMENT, saveTermsList);
    }

    public void setIsCancelConfirmFlag(boolean isCancelConfirm) {
        getArguments().putBoolean(KEY_IS_NEED_REQUIRED_TERMS, isCancelConfirm);
    }

    @Override
    public void setResultListener(NPListener resultListener) {
        // Stored here as well as passed to the base class, because a failed fetch is reported from
        // this class.
        this.listener = resultListener;
        super.setResultListener(resultListener);
    }

    @Override
    public void showDialog(final Activity activity, final String tag) {
        NXPTermsManager.getInstance().getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // A failed fetch goes to the listener and no dialog is shown; with no listener the
                // failure is dropped.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                    return;
                }
                List<NXToyTerm> terms = new ArrayList<>();
                List<NXToyTerm> listed = ((NXToyTermsListResult) result).result.terms;
                // A null terms list yields an empty selection. Each term is kept only if
                // termIdList is null or contains its termID. Example: IDs [2, 5] over terms 1, 2
                // and 3 keep term 2 alone.
                if (listed != null) for (NXToyTerm term : listed) {
                    if (termIdList == null || termIdList.contains(term.termID)) {
                        terms.add(term);
                    }
                }
                setAgreeTermsList(terms);
                // The base showDialog runs only now, once the filtered terms are in place.
                NXPAgreeTermsDialog.super.showDialog(activity, tag);
            }
        });
    }
}
