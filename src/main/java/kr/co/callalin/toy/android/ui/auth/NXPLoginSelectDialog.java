/*
 * Shows a login-choice dialog for the membership codes passed to newInstance and runs the login
 * for whichever button the user taps. A tap parses the button's type string into a login type,
 * shows the progress dialog, hides the content and calls NPAccount.login with loginListener.
 * Results return on loginListener, which on success forwards to resultListener and dismisses. On
 * failure it restores the view and either starts a recovery or resolve flow, shows a popup or
 * shows a toast. The progress dialog is the in-flight marker: while it shows, further taps and
 * back presses are ignored, and closing reports a user-cancel result.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPLoginSelectDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener {
	public final static String TAG = "NXPLoginSelectDialog";
	/**
	 * Arguments key for the membership list; written in newInstance and read back in createView.
	 */
	public final static String KEY_MEMBERSHIP_INFO = "useMembershipInfo";

	/**
	 * Membership codes to display; sorted in place by display priority before being handed to the
	 * view.
	 */
	private ArrayList<Integer> membershipList;
	private NXToyLocaleManager localeManager;
	private NXPLoginSelectView loginSelectView;
	/**
	 * Receives the final login or cancel result; when null, results are dropped and the dialog
	 * still closes.
	 */
	private NPListener resultListener;

	public static NXPLoginSelectDialog newInstance(Activity activity, List<Integer> useMembershipList){

		// The Bundle accepts only an ArrayList, so other List types are copied into one. An
		// ArrayList is passed on as-is. A null list fails the instanceof test and new
		// ArrayList(null) throws NullPointerException.
		ArrayList<Integer> instanceVariable = useMembershipList instanceof ArrayList
				? (ArrayList<Integer>)useMembershipList : new ArrayList<Integer>(useMembershipList);

		NXPLoginSelectDialog dialog = new NXPLoginSelectDialog();

		Bundle bundle = new Bundle();
		bundle.putInt("android:theme",getToyDefaultTheme(activity));
		bundle.putIntegerArrayList(KEY_MEMBERSHIP_INFO, instanceVariable);
		dialog.setArguments(bundle);
		
		return dialog;
	}

	@Override
	public View createView() {
		// Arguments are only present when the dialog was built through newInstance. Both fields
		// must be set here because createDefaultView reads membershipList and localeManager.
		this.membershipList = getArguments().getIntegerArrayList(KEY_MEMBERSHIP_INFO);
		this.localeManager = NXToyLocaleManager.getInstance(applicationContext);

		this.loginSelectView =  createDefaultView();

		return this.loginSelectView;
	}

	public NXPLoginSelectView createDefaultView() {

		NXPLoginSelectView loginSelectView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);

		NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
		boolean gbTPA = commonPreferenceController.useTPA();
		boolean nxOption = NPOptionManager.getInstance().getOptions().useNexonCI();
		boolean gbKrpcEnv = commonPreferenceController.isAvailableGbKrpcEnvironment();
		boolean gbArena = commonPreferenceController.isAvailableGbArenaEnvironment();

		// If any one of the three flags is set, the title image replaces the text; otherwise the
		// localized login string is shown as the title.
		if(gbKrpcEnv || gbTPA || nxOption) {
			loginSelectView.setTitleTextVisibility(View.GONE);
			loginSelectView.setTitleImageVisibility(View.VISIBLE);
		}
		else {
			loginSelectView.setTitleText(localeManager.getString(R.string.nplogin_login));
		}
		
		// Terms and privacy links are added only in this environment; their listener picks the URL
		// from the clicked view's tag.
		if(gbArena) {
			loginSelectView.setTermsAndPrivacyPolicy(termsAndPrivacyPolicylinkButtonClickListener);
		}
		
		loginSelectView.setDescriptionText(localeManager.getString(R.string.np_login_guide_msg));

		NPLoginUIUtil.sortDisplayPriority(membershipList);

		loginSelectView.setMembershipList(membershipList);

		loginSelectView.setOnLoginButtonClickListener(this);

		loginSelectView.setOnCloseButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		return loginSelectView;
	}
	
	@Override
	public void onBackPressed() {
	
		// A showing progress dialog means a login or recovery is still pending, so back is ignored
		// to avoid reporting a cancel alongside that result.
		if(isShowingProgressDialog())
			return;
		
		// Cancel is reported with the LOGIN_USER_CANCELED code and the Login request tag, using
		// the localized cancel text as both message and detail.
		if(resultListener != null){
			String errorMessage = localeManager.getString(R.string.npres_logincancel);
			resultListener.onResult(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), errorMessage, errorMessage, NXToyRequestTag.Login.getValue()));
		}
		
		super.onBackPressed();
	}

	public void setResultListener(NPListener resultListener){
		this.resultListener = resultListener;
	}
	/**
	 * Handles the outcome of recoverUser. Success is treated like a login success. Other failures
	 * only show a toast and leave the dialog open for another choice.
	 */
	private NPListener recoverUserListener = new NPListener() {
		@Override
		public void onResult(final NXToyResult result) {
			// Views and dialogs must be touched on the UI thread, so the result handling is posted
			// there.
			runOnUiThread(new Runnable() {
				public void run() {

					dismissProgressDialog();

					// 이용정지 다이얼로그를 사용하는 경우 이용정지 회원 결과는 여기서 처리하지 않음
					if (result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode() && NXToyCommonPreferenceController.getInstance().useBanDialog()) {
						return;
					}

					if (result.errorCode == 0) {
						result.errorText = localeManager.getString(R.string.npres_loginsuccess);
						result.errorDetail = localeManager.getString(R.string.npres_loginsuccess);

						if(resultListener != null)
							resultListener.onResult(result);

						dismiss();
					}
					else {
						// For example, errorText "Failed" with code 1234 becomes the toast text
						// "Failed(1234)".
						String errorMessage = result.errorText + "(" + result.errorCode + ")";
						NXToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT);
					}
				}
			});
		}
	};
	/**
	 * Shared by the button login in onClick and by resolveAlreadyLoginedUser, so a resolve retry
	 * lands back here.
	 */
	private NPListener loginListener = new NPListener() {
		@Override
		public void onResult(final NXToyResult result) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					dismissProgressDialog();

					if (result.errorCode == 0) {
						// On success, the text and detail are replaced with the localized success
						// string before the result is forwarded.
						result.errorText = localeManager.getString(R.string.npres_loginsuccess);
						result.errorDetail = localeManager.getString(R.string.npres_loginsuccess);

						if(resultListener != null)
							resultListener.onResult(result);

						dismiss();
					}
					else {
						Activity activity = getActivity();
						// Without an attached activity or view, the failure is reported as a user
						// cancel. onBackPressed does not return early here because the progress
						// dialog was already dismissed.
						if (activity == null || getView() == null){
							onBackPressed();
							return;
						}
						// Undoes the INVISIBLE set in onClick so the user can pick a login type
						// again.
						getView().setVisibility(View.VISIBLE);

						// 이용정지 다이얼로그를 사용하는 경우 이용정지 회원 결과는 여기서 처리하지 않음
						if (result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode() && NXToyCommonPreferenceController.getInstance().useBanDialog()) {
							return;
						}
						// A withdrawal in progress starts account recovery, whose result arrives
						// on recoverUserListener instead.
						if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()){
							recoverUser(activity);
						} else if (result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
							resolveAlreadyLoginedUser(activity);
						} else if (result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()) {
							showErrorPopup(activity, result);
						}
						else {
							String errorMessage = result.errorText + "(" + result.errorCode + ")";
							NXToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT);
						}
					}
				}
			});
		}
	};

	private View.OnClickListener termsAndPrivacyPolicylinkButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The URL is chosen by comparing the tag with the localized terms link string; any
			// other non-empty tag opens the policy URL, and a missing tag does nothing.
			String url = "";
			String tag = (String) v.getTag();
			if (NXStringUtil.isNull(tag)) {
				return;
			}

			if(tag.equals(localeManager.getString(R.string.npres_auth_arena_terms_of_use_link)))
			{
				url = NXPArenaUtil.getTermURL();
			}
			else
			{
				url = NXPArenaUtil.getPolicyURL();
			}

			Activity activity = getActivity();
			NXPWebInfo webInfo = new NXPWebInfo();
			webInfo.setFullScreen(true);
			webInfo.setUrl(url);

			NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, webInfo, null);
		}
	};
	private void recoverUser(@NonNull Activity activity) {
		showProgressDialog();
		NPAccount.getInstance(activity).recoverUser(activity, recoverUserListener);
	}

	private void resolveAlreadyLoginedUser(@NonNull Activity activity) {
		showProgressDialog();
		NPAccount.getInstance(activity).resolveAlreadyLoginedUser(activity, loginListener);
	}

	/**
	 * Message format is text, space, then code, e.g. "Denied (1234)". The confirm button only
	 * closes the popup, so the login dialog stays open.
	 */
	private void showErrorPopup(Activity activity, NXToyResult result) {
		String fullMessage = result.errorText + " (" + result.errorCode + ")";

		NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);

		builder.setMessage(fullMessage)
				.setPositiveButton(localeManager.getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						return;
					}
				});
		builder.create().show();
	}

	/**
	 * Button handler; type is the button's tag string. Input that is null or not numeric makes
	 * parseInt throw, and the exception is caught. The not-logged-in value then stays in place and
	 * the validity check decides whether to continue.
	 */
	@Override
	public void onClick(@Nullable String type) {

		if (isShowingProgressDialog()) {
			ToyLog.d("Another Login operation is in progress..");
			return;
		}

		int loginType = NXToyLoginType.LoginTypeNotLogined.getValue();
		try{
			loginType = Integer.parseInt(type);

		} catch (Exception e){
			ToyLog.d("tag is not number type. exception:" + e.toString());
		}
		if(!NXToyLoginType.isValidLoginType(loginType)){
			ToyLog.d("login type is invalid!! loginType:" + loginType);
			return;
		}

		// Shown before the request so that a second tap or a back press during the login hits the
		// early returns.
		showProgressDialog();

		View rootView = getView();
		if (rootView != null) {
			// The dialog content stays hidden while the login runs; loginListener makes it visible
			// again on failure.
			rootView.setVisibility(View.INVISIBLE);
		}

		NPAccount.getInstance(getActivity()).login(getActivity(), loginType, loginListener);
	}
}
