/*
 * Handles the first version of the terms flow. It fetches the app terms list through the shared
 * request postman, shows an agreement dialog for pre-agreement or for a given set of term IDs, and
 * posts the user's agreement. `agree` first removes every term whose `isOptional` is not -1 from
 * the list. On success it stores the returned token in the session. If any optional term was seen,
 * it then records that term's value with the policy manager, and only after that does the caller's
 * listener get the agreement result.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPAgreeTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV1 implements NXPTerms {
	@Override
	public void getTermsList(final NPListener listener) {
		// Each call posts a fresh request. The listener may be null and is otherwise passed the
		// server result unchanged.
		NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app");

		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if(listener != null) {
					listener.onResult(result);
				}
			}
		});
	}

	@Override
	public void showPreAgreement(Activity activity, NPListener listener) {
		// No term IDs are passed here, unlike `show`; the save-terms-list flag is set instead.
		NXPAgreeTermsDialog dialog = NXPAgreeTermsDialog.newInstance(activity, null);
		dialog.setResultListener(listener);
		dialog.setSaveTermsListFlag(true);
		dialog.showDialog(activity, "NXPAgreeTermsDialog");
	}

	@Override
	public void show(Activity activity, List<NXToyTerm> termsList, boolean isCanceledConfirm, NPListener listener) {
		// Only IDs reach the dialog, so terms with IDs 3 and 7 become [3, 7]. A null `termsList`
		// throws a `NullPointerException` here.
		ArrayList<Integer> needToAgreeTermIdList = new ArrayList<>();
		for(NXToyTerm term : termsList) {
			needToAgreeTermIdList.add(term.termID);
		}

		NXPAgreeTermsDialog dialog = NXPAgreeTermsDialog.newInstance(activity, needToAgreeTermIdList);
		dialog.setResultListener(listener);
		dialog.setIsCancelConfirmFlag(isCanceledConfirm);
		dialog.showDialog(activity, "NXPAgreeTermsDialog");
	}

	@Override
	public void agree(final Activity activity, List<NXToyTerm> termsList, final NPListener listener) {
		final List<NXToyTerm> optionalTermsList = new ArrayList<>();
		// Holds the `isOptional` value of the last optional term in iteration order, or -1 if
		// there are none. For example, values -1, 1, 0 leave it at 0.
		int isOptionalTerms = -1;
		for(NXToyTerm term : termsList) {
			if(term.isOptional != -1) {
				ToyLog.d("optional terms:" + term);
				optionalTermsList.add(term);
				isOptionalTerms = term.isOptional;
			}
		}

		if(optionalTermsList.size() > 0)
		{
			ToyLog.d("before remove : " + termsList);
			// `removeAll` changes the caller's own list, matching by `equals`. After `agree`
			// returns, that list holds only the terms that were sent, and an unmodifiable list
			// throws here.
			termsList.removeAll(optionalTermsList);
			ToyLog.d("after remove : " + termsList);
		}

		NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(termsList);

		// Copied into a final local so the anonymous callback below can read it.
		final int finalIsOptionalTerms = isOptionalTerms;
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(final NXToyResult agreeTermsResult) {
				// Unlike `getTermsList`, this method never null-checks `listener`, so a null
				// listener throws once the response arrives.
				if(agreeTermsResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
				{
					listener.onResult(agreeTermsResult);
				}
				else
				{
					// The cast relies on a successful agree response being an
					// `NXToyAgreeTermResult`.
					NXToyAgreeTermResult tempResult = (NXToyAgreeTermResult) agreeTermsResult;
					NXToySessionManager.getInstance().getSession().setNPToken(tempResult.result.npToken);

					final NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
					// The consent call's own result is ignored; the caller always receives the
					// agreement result.
					if(finalIsOptionalTerms != -1) {
						policyManager.setPersonalInformationConsingenmentState(activity, finalIsOptionalTerms, new NPListener() {
							@Override
							public void onResult(NXToyResult result) {
								listener.onResult(agreeTermsResult);
							}
						});
					}
					else
					{
						listener.onResult(agreeTermsResult);
					}
				}
			}
		});
	}

	@Override
	public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener) {
		// Does nothing but log, and never calls the listener.
		ToyLog.d("Not using this API. AgreeTermsWithoutUpdateToyToken API is only used terms version 2");
	}
}
