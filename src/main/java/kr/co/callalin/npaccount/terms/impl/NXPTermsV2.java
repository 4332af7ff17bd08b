/*
 * Handles the second version of the terms flow, where term objects rather than IDs go to the
 * dialog. `showPreAgreement` chains a terms-list fetch into a dialog. A failed fetch or an empty
 * list skips the dialog and answers the listener directly. `agree` and
 * `agreeTermsWithoutUpdateToyToken` post the terms. On success, each stores the agreed list and
 * the new token in the session and saves it, and `agree` also sets the phone-number flag for the
 * session's npsn. Both pass the server result to a non-null listener whether the call succeeded or
 * not.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV2 implements NXPTerms {
	@Override
	public void getTermsList(final NPListener listener) {
		NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app");
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if (listener != null) {
					listener.onResult(result);
				}
			}
		});
	}

	@Override
	public void showPreAgreement(final Activity activity, final NPListener listener) {
		// Reuses this class's `getTermsList`, so the dialog can only appear after the list
		// response arrives.
		getTermsList(new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				// A failed fetch is forwarded as-is, and no dialog is shown.
				if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					if (listener != null) {
						listener.onResult(result);
					}
					return;
				}

				final NXToyTermsListResult termsListResult = (NXToyTermsListResult) result;
				// A null or empty list means there is nothing to agree to. The listener then gets
				// a new `NXToyTermResult` holding an empty list instead of the fetched result,
				// carrying over the original `requestTag` so the caller can still match it.
				if(termsListResult.result.terms == null || termsListResult.result.terms.isEmpty()) {
					if (listener != null) {
						NXToyTermResult tempResult = new NXToyTermResult();
						ArrayList<NXToyTerm> emptyTerms = new ArrayList<>();
						tempResult.result.terms = emptyTerms;

						tempResult.requestTag = result.requestTag;

						listener.onResult(tempResult);
					}

					return;
				}

				// `Activity.runOnUiThread` runs the block at once if already on the main thread,
				// and otherwise posts it there, as Android views require.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The two flags are fixed here, whereas `show` passes false and the
						// caller's `isCanceledConfirm`.
						final NXPTermsDialog dialog = NXPTermsDialog.newInstance(activity, true, false);
						dialog.setAgreeTermsList(termsListResult.result.terms);
						dialog.setResultListener(listener);
						dialog.showDialog(activity, "NXPTermsDialog");
					}
				});
			}
		});
	}

	@Override
	public void show(final Activity activity, final List<NXToyTerm> termsList, boolean isCanceledConfirm, final NPListener listener) {
		// Takes the full term objects, unlike the first version, which forwards only their IDs.
		final NXPTermsDialog dialog = NXPTermsDialog.newInstance(activity, false, isCanceledConfirm);
		dialog.setAgreeTermsList(termsList);
		dialog.setResultListener(listener);
		dialog.showDialog(activity, "NXPTermsDialog");
	}

	@Override
	public void agree(final Activity activity, final List<NXToyTerm> termsList, final NPListener listener) {
		NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(termsList);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					NXToyAgreeTermResult agreeResult = (NXToyAgreeTermResult) result;
					NXToySessionManager sessionManager = NXToySessionManager.getInstance();

					// Both setters run before `saveSession`, so the agreed list and the new token
					// are persisted together.
					sessionManager.getSession().setLoginTermsList(termsList);
					sessionManager.getSession().setNPToken(agreeResult.result.npToken);
					sessionManager.saveSession();

					NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
					// The npsn is read from the session after it has been saved with the new
					// token.
					controller.setHasPhoneNumberFlag(NXToySessionManager.getInstance().getSession().getNpsn(), true);
				}

				// Runs after the session update, so on success the caller already sees the new
				// token; on failure the session is left untouched.
				if (listener != null) {
					listener.onResult(result);
				}

			}
		});
	}

	@Override
	public void agreeTermsWithoutUpdateToyToken(final List<NXToyTerm> termsList, final NPListener listener) {
		NXPAgreeTermsWithoutUpdateToyTokenRequest request = new NXPAgreeTermsWithoutUpdateToyTokenRequest(termsList);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// Mirrors `agree`, but with its own request and result types and without the
				// phone-number flag.
				if(result.errorCode ==  NXToyErrorCode.SUCCESS.getCode()) {
					NXPAgreeTermsWithoutUpdateToyTokenResult tempResult = (NXPAgreeTermsWithoutUpdateToyTokenResult) result;

					NXToySessionManager sessionManager = NXToySessionManager.getInstance();
					sessionManager.getSession().setLoginTermsList(termsList);
					sessionManager.getSession().setNPToken(tempResult.result.npToken);
					sessionManager.saveSession();
				}

				if (listener != null) {
					listener.onResult(result);
				}
			}
		});
	}
}
