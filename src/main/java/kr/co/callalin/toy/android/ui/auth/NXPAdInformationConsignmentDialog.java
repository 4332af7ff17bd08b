/*
 * Turns each shown term into a switch item whose checked state follows the user's taps, and keeps
 * an item-to-term map so confirm can write each switch back into its term. save then builds the
 * list to send from the original terms, swapping in the edited ones by term ID, and posts it
 * through NXPTermsManager behind a progress dialog. The listener gets either the save result,
 * after which the dialog dismisses itself, or a cancel from the back key.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPAdInformationListAdapter;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The ad information terms a policy links to, one switch each (on = agreed). Confirm writes the
 * choices into the original terms list and saves it without a new Toy token; the listener gets
 * that result. Back answers USER_CANCEL.
 */
public class NXPAdInformationConsignmentDialog extends NPDialogBase {
    /**
     * The terms shown as switches; confirm writes the choices into these objects themselves.
     */
    private List<NXToyTerm> termsList = new ArrayList<>();
    /**
     * The full list that save sends; it fixes both the order and which terms go out.
     */
    private List<NXToyTerm> originalTermsList = new ArrayList<>();
    private NPListener resultListener;

    public static NXPAdInformationConsignmentDialog newInstance(Activity activity) {
        NXPAdInformationConsignmentDialog dialog = new NXPAdInformationConsignmentDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Must be called before the view is created. Without it both lists stay empty, so no switches
     * appear and confirm saves an empty list.
     */
    public void setTermsList(List<NXToyTerm> termsList, List<NXToyTerm> originalTermsList) {
        this.termsList = termsList;
        this.originalTermsList = originalTermsList;
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final List<NXPAdInformationItem> items = new ArrayList<>();
        final HashMap<NXPAdInformationItem, NXToyTerm> itemTerms = new HashMap<>();
        for (NXToyTerm term : termsList) {
            // A switch starts on only when the term is marked TERMS_AGREE; any other value shows
            // it off.
            NXPAdInformationItem item = new NXPAdInformationItem(term.title, term.isAgree == NXPTermsManager.TERMS_AGREE, true);
            items.add(item);
            // Maps each item back to the term it came from, so confirm updates the right term.
            itemTerms.put(item, term);
        }
        final NXPAdInformationListAdapter adapter = new NXPAdInformationListAdapter(getActivity(), items);
        adapter.setOnItemClickListener(new NXPAdInformationListAdapter.ItemClickListener() {
            @Override
            public void onClickItem(CompoundButton v, NXPAdInformationItem item) {
                // Only the item changes here; terms are written on confirm, so back leaves them
                // untouched.
                item.setChecked(v.isChecked());
            }
        });

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(getActivity());
        title.setText(localeManager.getString(R.string.npterms_terms_header));
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        Button confirm = new Button(getActivity());
        confirm.setText(localeManager.getString(R.string.confirm));
        confirm.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                for (NXPAdInformationItem item : items) {
                    // Each term becomes TERMS_AGREE or TERMS_DISAGREE from its switch, which
                    // changes the caller's term objects in place.
                    itemTerms.get(item).isAgree = item.isChecked() ? NXPTermsManager.TERMS_AGREE : NXPTermsManager.TERMS_DISAGREE;
                }
                save();
            }
        });
        layout.addView(title);
        layout.addView(listView);
        layout.addView(confirm);
        return layout;
    }

    private void save() {
        final NXPTermsManager termsManager = NXPTermsManager.getInstance();
        List<NXToyTerm> agreeTerms = new ArrayList<>();
        HashMap<Integer, NXToyTerm> chosen = termsManager.termsListToTermsMap(termsList);
        // The sent list follows originalTermsList: each term is replaced by the edited one with
        // the same termID, the others stay as they are, and edited terms missing from the original
        // list are left out. Example: originals with IDs 1, 2 and 3 and an edited 2 give original
        // 1, edited 2, original 3.
        for (NXToyTerm term : originalTermsList) {
            agreeTerms.add(chosen.containsKey(term.termID) ? chosen.get(term.termID) : term);
        }
        showProgressDialog();
        termsManager.agreeTermsWithoutUpdateToyToken(agreeTerms, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The toast about the chosen terms appears only after a successful save.
                    termsManager.showToastWithTerms(getActivity(), termsList);
                }
                // The listener gets the result whether the save worked or not, and the dialog
                // closes either way.
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (resultListener != null) {
            // Back reports USER_CANCEL before the base class handles the key; no term has been
            // changed, since nothing is written before confirm.
            resultListener.onResult(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), "user cancel", ""));
        }
        super.onBackPressed();
    }
}
