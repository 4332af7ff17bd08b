/*
 * Presents the terms the user has not yet answered and collects their agreement before login
 * continues. The full list comes from setAgreeTermsList and its objects are changed in place.
 * isAgree is set to 1 for agree and 2 for decline, and only unanswered (0) terms are displayed.
 * The start button is enabled only while termsManager reports every required term agreed. onAgree
 * either returns the list directly in pre-agreement mode or sends it through termsManager.agree
 * and then the policy manager before forwarding the result. An empty or null list closes the
 * dialog at once with an empty result, and back cancels, first asking for confirmation when
 * required terms are pending.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsDialog extends NPDialogBase
		implements NXPTermsView.NXPTermsAgreementButtonClickListener,
		NXPTermsView.NXPTermsAgreementStateChangeListener,
		NXPTermsView.NXPTermsViewContentsButtonClickListener {

	public final static String TAG = "NXPTermsDialog";
	private final static String KEY_IS_NEED_REQUIRED_TERMS = "isNeedRequiredTerms";
	private final static String KEY_IS_PRE_AGREEMENT = "isPreAgreement";

	/**
	 * The caller's list; its isAgree values are edited by the checkboxes and buttons, and the same
	 * objects are returned or sent on agreement.
	 */
	private List<NXToyTerm> agreeTermsList;
	/**
	 * Terms with isAgree == 0 at createView time; built once and not refreshed as the user
	 * toggles.
	 */
	private List<NXToyTerm> displayedTermsList;

	/**
	 * When true, back shows a confirm alert first; confirming clears it so the repeated
	 * onBackPressed takes the cancel path.
	 */
	private boolean isNeedRequiredTerms;
	/**
	 * When true, the agreed list goes straight to resultListener with no termsManager.agree call.
	 */
	private boolean isPreAgreement;

	private NXToyLocaleManager localeManager;
	private NXPTermsManager termsManager;

	private NPListener resultListener;

	private NXPTermsView termsView;

	public static NXPTermsDialog newInstance(Activity activity, boolean isPreAgreement, boolean isNeedRequiredTerms){

		NXPTermsDialog dialog = new NXPTermsDialog();

		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putBoolean(KEY_IS_PRE_AGREEMENT, isPreAgreement);
		bundle.putBoolean(KEY_IS_NEED_REQUIRED_TERMS, isNeedRequiredTerms);

		dialog.setArguments(bundle);

		return dialog;
	}


	@Override
	public View createView() {

		isNeedRequiredTerms = getArguments().getBoolean(KEY_IS_NEED_REQUIRED_TERMS, false);
		isPreAgreement = getArguments().getBoolean(KEY_IS_PRE_AGREEMENT, false);

		localeManager = NXToyLocaleManager.getInstance(applicationContext);
		termsManager = NXPTermsManager.getInstance();

		displayedTermsList = new ArrayList<NXToyTerm>();

		// A null list leaves nothing displayed; activityCreated then closes the dialog.
		if(agreeTermsList != null) for(NXToyTerm term : agreeTermsList) {
			if(term.isAgree == 0) {
				displayedTermsList.add(term);
			}
		}
		
		termsView = (NXPTermsView) View.inflate(applicationContext, R.layout.nxp_terms_view, null);
		
		termsView.setTermsAgreementStateChangeListener(this);
		termsView.setTermsAgreementButtonClickListener(this);
		termsView.setTermsViewContentButtonClickListener(this);
		termsView.setTermsList(displayedTermsList, agreeTermsList, NXToyLocaleManager.getInstance().getCountry());
		termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
		termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
		termsView.setLeftButtonText(localeManager.getString(R.string.npterms_start_btn));
		
		// The initial button state reflects the whole list as received, including terms already
		// answered and not shown.
		boolean canAgreeAllRequiredTerms = termsManager.isAgreeAllRequiredTerms(agreeTermsList);

		termsView.setLeftButtonEnabled(canAgreeAllRequiredTerms);
		termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_all_and_start_btn));
	
		termsView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});
		
		return termsView;  
	}
	
	@Override
	protected void activityCreated() {
		// With no terms there is nothing to ask. After a 100 ms delay on the main looper, an empty
		// terms list tagged SaveTermsOfAgree is reported and the dialog dismissed.
		if(agreeTermsList == null || agreeTermsList.isEmpty()) {

			ToyLog.d("Terms list is null or empty");

			Runnable postResult = new Runnable() {
                @Override
                public void run() {
					NXToyTermResult resultInfo = new NXToyTermResult();
					resultInfo.result.terms = new ArrayList<>();
					resultInfo.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

					if(resultListener != null)
						resultListener.onResult(resultInfo);
					dismiss();

                }
            };

			getMainLooperHandler().postDelayed(postResult, 100);
		}
	}

	@Override
	public void onBackPressed() {
		if(isShowingProgressDialog())
			return;

		// Cancel is reported with LOGIN_USER_CANCELED and the AgreeTerms request tag.
		if(isNeedRequiredTerms){
			showCancelConfirmAlert();
		} else {
			String errorMessage = localeManager.getString(R.string.npres_logincancel);
			NXToyResult resultInfo = new NXToyResult(
					NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
					errorMessage, errorMessage);

			resultInfo.requestTag = NXToyRequestTag.AgreeTerms.getValue();

			if(resultListener != null) {
				resultListener.onResult(resultInfo);
			}

			super.onBackPressed();
		}
	}

	public void setResultListener(NPListener resultListener){
		this.resultListener = resultListener;
	}

	/**
	 * Must be called before the view is created; createView, activityCreated and the click
	 * handlers all read this list.
	 */
	public void setAgreeTermsList(List<NXToyTerm> agreeTermsList) {
		this.agreeTermsList = agreeTermsList;
	}

	@Override
	public void onCheckBoxClick(@NonNull NXToyTerm terms, NXPTermsItem termsItem) {
		
		NXToyTerm updateAgreeTerm = null;
		// Looks up the stored entry by termID, since the clicked term may be a different object;
		// if IDs repeat, the last match wins.
		for(NXToyTerm agreeTerm : agreeTermsList) {

			if(terms.termID == agreeTerm.termID){
				updateAgreeTerm = agreeTerm;
			}
		}

		if(updateAgreeTerm == null)
			return;

		// The toggle follows the clicked term's value: 1 becomes 2 (decline), and any other value,
		// including an untouched 0, becomes 1.
		if(terms.isAgree == 1){
			updateAgreeTerm.isAgree = 2;
			termsItem.setCheckBoxBackgroundResource(R.drawable.terms_disagreement);
		}else{
			updateAgreeTerm.isAgree = 1;
			termsItem.setCheckBoxBackgroundResource(R.drawable.terms_agreement);
		}

		boolean isAgreeAllRequiredTerms = termsManager.isAgreeAllRequiredTerms(agreeTermsList);

		if(isAgreeAllRequiredTerms){
			termsView.setLeftButtonEnabled(true);
		} else {
			termsView.setLeftButtonEnabled(false);
		}

		if (terms.cTermsID == null || terms.cTermsID.isEmpty()) {
			return;
		}

		// 서브 약관에 대한 처리.
		Map<Integer, NXPTermsItem> termsItemMap = termsView.getTermsItemListToMap();

		// Each displayed child term follows its parent. If the parent is not agreed, the child is
		// forced to 2 and disabled. If the parent is agreed, the child is re-enabled but stays
		// unchecked. Child IDs that are not displayed are skipped.
		for(int cTermsId : terms.cTermsID) {
			if(termsItemMap.containsKey(cTermsId)){
				NXPTermsItem cTermsItem = termsItemMap.get(cTermsId);
				NXToyTerm cTermsAgree = (NXToyTerm) cTermsItem.getTag();

				if(updateAgreeTerm.isAgree != 1) {
					cTermsAgree.isAgree = 2;
					cTermsItem.setCheckBoxBackgroundResource(R.drawable.terms_disagreement);
					cTermsItem.setTermsItemEnabled(false);
				}else{
					cTermsItem.setTermsItemEnabled(true);
				}
			}
		}

	}


	@Override
	public void onShowTerms(String termsTitle, int termsId) {
		// Opens the detail page for termsId in the current activity.
		termsManager.showTermsDetail(getActivity(), termsId);
	}
	// Button Bottom Click
	
	@Override
	public void onRightButtonClick() {
		
		// Agree-all checks every box, then sets isAgree to 1 only for entries whose termID appears
		// among the displayed terms. Terms that were not displayed keep their value.
		termsView.setAllCheckBoxBackgroundResource(R.drawable.terms_agreement);
		
		Map<Integer, NXToyTerm> displayedTermsMap = termsManager.termsListToTermsMap(displayedTermsList);

		for(NXToyTerm agreeTerm : agreeTermsList) {

			NXToyTerm displayedTerm = displayedTermsMap.get(agreeTerm.termID);
			if(displayedTerm != null){
				agreeTerm.isAgree = 1;
			}
		}

		onAgree();
	}

	@Override
	public void onLeftButtonClick() {
		// Agrees with the current choices; onAgree rechecks the required terms even though the
		// button is enabled only when they are met.
		onAgree();
	}
	
	/**
	 * The progress dialog is shown before the check. If the required terms are missing, it is
	 * dismissed after the toast.
	 */
	private void onAgree() {

		showProgressDialog();
		
		boolean canAgreeAllRequiredTerms = termsManager.isAgreeAllRequiredTerms(agreeTermsList);

		if(canAgreeAllRequiredTerms){

			// Optional terms still at 0 are sent as declined (2).
			for(NXToyTerm agreeTerm : agreeTermsList) {
				
				if(agreeTerm.optional == 1 && agreeTerm.isAgree == 0) {
					agreeTerm.isAgree = 2;
				}
			}
			
			// No listener still means the dialog closes; the result is simply not delivered.
			if(isPreAgreement) {
				
				if(resultListener != null) {
					NXToyTermResult resultInfo = new NXToyTermResult();
					resultInfo.result.terms = agreeTermsList;
					resultInfo.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
					resultListener.onResult(resultInfo);
				}

				dismissProgressDialog();
				dismiss();
			}else {

				// On success, a toast summarizes the displayed terms and the policies are updated.
				// The agree result, not the policy result, is then forwarded. Each path dismisses
				// both the progress dialog and this dialog.
				termsManager.agree(getActivity(), agreeTermsList, new NPListener() {
					@Override
					public void onResult(final NXToyResult result) {
						
						if (result.errorCode == 0) {

							termsManager.showToastWithTerms(getActivity(), displayedTermsList);

							NXPPolicyManager.getInstance().setAllEnabledPolicy(getActivity(), agreeTermsList, displayedTermsList, new NPListener() {
								@Override
								public void onResult(NXToyResult policyResult) {

									if(resultListener != null) {
										resultListener.onResult(result);
									}
									dismissProgressDialog();
									dismiss();
								}
							});
							
						} else {
							
							if(resultListener != null) {
								resultListener.onResult(result);
							}

							dismissProgressDialog();
							dismiss();
						}
					}
				});
			}
			
		} else {
			
			// The dialog stays open so the user can agree to the missing required terms.
			ToyLog.d("Not Agree to all the required terms");
			
			String needToAgreeMessage = localeManager.getString(R.string.need_terms_agree);
			NXToastUtil.show(applicationContext, needToAgreeMessage, Toast.LENGTH_LONG);
			dismissProgressDialog();
			
		}
	}

	/**
	 * Confirming clears isNeedRequiredTerms and calls onBackPressed again, which now reports the
	 * cancel. The negative button has no listener and only closes the alert.
	 */
	private  void showCancelConfirmAlert() {

		NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());

		builder.setMessage(localeManager.getString(R.string.npres_term_cancel_confirm_msg))
				.setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
					@Override
					protected void onSwallowClick(View v) {
						isNeedRequiredTerms = false;
						onBackPressed();
					}
				})
				.setNegativeButton(localeManager.getString(R.string.npres_cancel), null);

		builder.create().show();
	}

}
