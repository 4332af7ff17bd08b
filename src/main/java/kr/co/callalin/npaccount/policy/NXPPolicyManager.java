/*
 * Reconciles a signed-in user's server-side policies with the terms accepted at sign-up, and wraps
 * the related server requests and dialogs. Policy lists are fetched for the device's MCC/MNC. In
 * setAllEnabledPolicy, each fetched policy is sorted by type and passed to the push, email and
 * phone-number setup steps. Only the phone-number step reports back to the caller. The policy API
 * version is read from shared preferences on every call and picks the V1 or V2 implementation for
 * phone-number and funds-settlement policies. The push service version decides which push entry
 * points run and which answer UnSupportedVersionError. Results go back through NPListener
 * callbacks, usually after an asynchronous request, a dialog or a permission prompt.
 */
package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyDeleteEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidatePolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV2;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushErrorCode;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementDialog;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementItemConfirmDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * A lazily created singleton that keeps no per-call state besides its instance. A change to the
 * stored policy API version or push service version therefore takes effect on the next call,
 * without rebuilding anything.
 */
public class NXPPolicyManager
{
	/**
	 * Values for the policyType argument of getPolicyListV1. getSmsEnabled passes
	 * TYPE_POLICY_TERMS.
	 */
	public static final String TYPE_POLICY_PURCHASE = "purchase";
	public static final String TYPE_POLICY_TERMS = "terms";
	
	/**
	 * Keys and method values for the data map sent by validatePolicy.
	 * setPersonalInformationConsingenmentState sends PUT with an empty phone and the terms flag.
	 * getSmsEnabled sends GET with the device number.
	 */
	public static final String CODE_VALIDATE_POLICY_DATA_PHONE = "phone";
	public static final String CODE_VALIDATE_POLICY_DATA_METHOD = "method";
	public static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
	public static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
	public static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";
	public static final String CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE = "isTermsAgree";
	
	/**
	 * Policy codes understood by validatePolicy and compared with NXToyPolicy.code. When
	 * getSmsEnabled gets CODE_POLICY_NONE_TARGET_USER back from a GET validation, it treats SMS as
	 * enabled.
	 */
	public static final int CODE_POLICY_NONE = 2500;
	public static final int CODE_POLICY_NONE_TARGET_USER = 2501;
	public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS = 2502;
	public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE = 2503;
	public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE = 2504;
	public static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
	
	
	/**
	 * Compared with NXPPolicy.getType() in setAllEnabledPolicy. Type 3, funds settlement, has no
	 * case in that switch, so such a policy is skipped there.
	 */
	public static final int CODE_POLICY_TYPE_PHONE_NUMBER = 1;
	public static final int CODE_POLICY_TYPE_EMAIL = 2;
	public static final int CODE_POLICY_TYPE_FUNDS_SETTLEMTNT = 3;
	public static final int CODE_POLICY_TYPE_AD_PUSH = 4;
	public static final int CODE_POLICY_TYPE_NIGHT_PUSH = 5;
	
	/**
	 * The three outcomes of getPolicyStatus, which are also compared with NXPPolicy.getStatus()
	 * for server-reported states.
	 */
	public static final int POLICY_NONE = 0;
	public static final int POLICY_AGREE = 1;
	public static final int POLICY_DISAGREE = 2;
	
	///////////////////////////// SingleTon /////////////////////////////
	private volatile static NXPPolicyManager instance;
	/**
	 * Double-checked locking. The field is volatile, so a thread that sees a non-null instance
	 * also sees it fully constructed.
	 */
	public static NXPPolicyManager getInstance()
	{
		// Fast path: once the instance exists, callers return without taking the class lock.
		if(instance == null)
		{
			synchronized (NXPPolicyManager.class)
			{
				// Checked again under the lock, so that two threads that both saw null do not each
				// create an instance.
				if(instance == null)
				{
					instance = new NXPPolicyManager();
				}
			}
		}
		
		return instance;
	}

	private NXPPolicyManager()
	{
	
	}
	///////////////////////////// SingleTon //////////////////////////

	private int getPolicyVersion()
	{
		// Read from preferences on every call. createPhoneNumberPolicy and
		// createFundsSettlementPolicy use V1 only for 1 and V2 for every other value.
		// getSmsEnabled uses the V2 path only for exactly 2. A stored 3 would therefore select the
		// V2 implementations but the V1 list path in getSmsEnabled.
		return NXToyCommonPreferenceController.getInstance().getPolicyApiVer();
	}
	
	/**
	 * 현재 단말기의 MCC/MNC를 기준으로 Policy 목록을 가져온다.
	 * 
	 * @param listener 결과를 받을 리스너
	 *
	 */
	public void getPolicyListV1(Context applicationContext, String policyType, final NPListener listener)
	{
		// Both codes default to 0 when the operator codes are unavailable, and that 0 is what the
		// request carries.
		int mcc = 0;
		int nnc = 0;
		String strMcc = NXTelephonyUtil.getMcc(applicationContext);
		String strMnc = NXTelephonyUtil.getMnc(applicationContext);
		try
		{
			// A null string maps to 0. "450" parses to 450, and an MNC of "05" parses to 5 because
			// the leading zero is lost. A non-numeric string throws NumberFormatException, which
			// is caught below.
			mcc = strMcc == null ? 0 : Integer.parseInt(strMcc);
			nnc = strMnc == null ? 0 : Integer.parseInt(strMnc);
		}
		catch (Exception e)
		{
			// If the MCC parse throws, nnc was never assigned and stays 0. If only the MNC parse
			// throws, mcc keeps its parsed value and nnc stays 0.
			mcc = 0;
		}
		
		// policyType is sent as is, without checking it against the TYPE_POLICY_* constants.
		NXToyGetPolicyRequest getPolicyRequest = new NXToyGetPolicyRequest(mcc, nnc, policyType);
		NXToyRequestPostman.getInstance().postRequest(getPolicyRequest, new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				// The result is forwarded untouched, errors included. Callers such as
				// getSmsEnabled inspect errorCode and cast it themselves.
				if (listener != null)
				{
					listener.onResult(result);
				}
			}
		});
	}
	
	/**
	 * Same MCC/MNC handling as getPolicyListV1, but with no type filter. setAllEnabledPolicy casts
	 * the result to NXToyGetPolicyListResult.
	 */
	public void getPolicyListV2(Context applicationContext, final NPListener listener)
	{
		int mcc = 0;
		int nnc = 0;
		String strMcc = NXTelephonyUtil.getMcc(applicationContext);
		String strMnc = NXTelephonyUtil.getMnc(applicationContext);
		try
		{
			mcc = strMcc == null ? 0 : Integer.parseInt(strMcc);
			nnc = strMnc == null ? 0 : Integer.parseInt(strMnc);
		}
		catch (Exception e)
		{
			mcc = 0;
		}
		
		NXToyGetPolicyListRequest getPolicyRequest = new NXToyGetPolicyListRequest(mcc, nnc);
		NXToyRequestPostman.getInstance().postRequest(getPolicyRequest, new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				if (listener != null)
				{
					listener.onResult(result);
				}
			}
		});
	}
	
	/**
	 * Verify policy to the Toy server.
	 * <br/>
	 *
	 * @param policyCode See below.
	 * <li>{@link #CODE_POLICY_NONE}</li>
	 * <li>{@link #CODE_POLICY_NONE_TARGET_USER}</li>
	 * <li>{@link #CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE}</li>
	 * <li>{@link #CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE}</li>
	 * <li>{@link #CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS}</li>
	 * <li>{@link #CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER}</li>
	 *
	 * @param data Parameters to be transferred with the policy request.
	 *
	 * @param listener NPListener You may implement the Listener and receive a response to this API.
	 *
     * @see NXToyValidatePolicyResult
	 */
	public void validatePolicy(final int policyCode, final Map<String, Object> data, final NPListener listener)
	{
		// The data map goes to the request as given. The keys used by callers in this class are
		// the CODE_VALIDATE_POLICY_DATA_* constants.
		NXToyValidatePolicyRequest validatePolicy = new NXToyValidatePolicyRequest(policyCode, data);
		NXToyRequestPostman.getInstance().postRequest(validatePolicy, new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				// A null listener is allowed. The request is still sent and its result is dropped.
				if(listener != null)
				{
					listener.onResult(result);
				}
			}
		});
	}

	/**
	 * Runs only on push service version 1. Any other version gets an immediate
	 * UnSupportedVersionError tagged ShowPushNSMSSetting, and no dialog is shown.
	 */
	public void showPushNSmsSetting(final Activity activity, final NPListener listener)
	{
		if(NXPPush.getPushServiceVersion() != 1)
		{
			NXPPushErrorCode code = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(code.getValue(), code.getMessage(), code.getMessage(), NXToyRequestTag.ShowPushNSMSSetting.getValue());
			
			if(listener != null)
				listener.onResult(result);
		} else {
			// A null menu option is passed, so the dialog gets no custom title or labels from this
			// overload.
			NXPPush.showPushSettingDialog(activity, null, listener);
		}
	}

	/**
	 * Same version gate as the overload above. The caller's title and labels are wrapped in an
	 * NXPPushMenuOption for the dialog.
	 */
	public void showPushNSmsSetting(final Activity activity,final String title, final String pushLabel, final String smsLabel, final NPListener listener)
	{
		if(NXPPush.getPushServiceVersion() != 1)
		{
			NXPPushErrorCode code = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(code.getValue(), code.getMessage(), code.getMessage(), NXToyRequestTag.ShowPushNSMSSetting.getValue());
			
			if(listener != null)
				listener.onResult(result);
		} else {
			NXPPush.showPushSettingDialog(activity, new NXPPushMenuOption(title, pushLabel, smsLabel), listener);
		}

	}

	/**
	 * The version gate is the reverse of showPushNSmsSetting: this runs only on push service
	 * version 2 or above. The error result is tagged ShowPushMenu instead.
	 */
	public void showPolicySettings(Activity activity, NPListener listener)
	{
		if(NXPPush.getPushServiceVersion() < 2)
		{
			NXPPushErrorCode code = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(code.getValue(), code.getMessage(), code.getMessage(), NXToyRequestTag.ShowPushMenu.getValue());

			if(listener != null)
				listener.onResult(result);
		}
		else
		{
			NXPPush.showPushSettingDialog(activity, null, listener);
		}
	}
	
	/**
	 *
	 * Sets up the push, email and phone number policies according to the sign-up terms.
	 */
	public void setAllEnabledPolicy(final Activity activity, final List<NXToyTerm> signUpTermsList, final List<NXToyTerm> displayedTerms, final NPListener listener)
	{
		// Order of work: fetch the V2 policy list, pick out one policy per known type, start push
		// and email setup without waiting for them, then let the phone-number step decide when the
		// listener is called.
		getPolicyListV2(activity, new NPListener()
		{
			@Override
			public void onResult(NXToyResult result)
			{

				ToyLog.d("setAllEnabledPolicy : " + result);
				// The cast comes before the error check, because the field read below needs this
				// type.
				NXToyGetPolicyListResult policyListResult = (NXToyGetPolicyListResult)result;

				// On a failed list request, no setup step runs and the raw failure goes to the
				// listener.
				if(policyListResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
				{
					if(listener != null)
						listener.onResult(result);

					return;
				}

				List<NXPPolicy> policies = policyListResult.result.policyList;

				NXPPolicy emailPolicy = null;
				NXPPolicy phoneNumberPolicy = null;
				NXPPolicy adPushPolicy = null;
				NXPPolicy nightPushPolicy = null;

				// If two policies share a type, the later one in the list wins. Types without a
				// case, such as funds settlement, are ignored.
				for (NXPPolicy policy: policies)
				{
					switch (policy.getType())
					{
						case CODE_POLICY_TYPE_PHONE_NUMBER:
							phoneNumberPolicy = policy;
							break;
						case CODE_POLICY_TYPE_EMAIL:
							emailPolicy = policy;
							break;
						case CODE_POLICY_TYPE_AD_PUSH:
							adPushPolicy = policy;
							break;
						case CODE_POLICY_TYPE_NIGHT_PUSH:
							nightPushPolicy = policy;
							break;
					}
				}

				// Called even when both push policies are null, because a missing policy counts as
				// enabled in isEnabledPushPolicy. Its outcome never reaches the listener.
				processSetupPolicyWithPushReceiveAgreement(activity, signUpTermsList, displayedTerms, adPushPolicy, nightPushPolicy);

				if (emailPolicy != null)
				{
					// Email setup is also fire-and-forget. Its PUT or DELETE result is only
					// logged.
					processSetupPolicyWithEmailCollection(signUpTermsList, displayedTerms, emailPolicy);
				}

				if (phoneNumberPolicy != null)
				{
					// The listener's only completion on this path comes from the phone-number
					// step, which answers in each of its branches.
					processSetupPolicyWithPhoneNumberConllection(activity, signUpTermsList, displayedTerms, phoneNumberPolicy, listener);
				}
				else
				{
					// Without a phone-number policy, the listener gets a plain result with code 0
					// at once, without waiting for the push or email requests.
					if (listener != null)
						listener.onResult(new NXToyResult(0, "", ""));
				}
			}
		});

	}
	
	/**
	 * Returns false only when a policy exists and its status is not AGREE. For example, a null
	 * policy gives POLICY_NONE and so true. A policy whose terms are all agreed gives AGREE and so
	 * true. A policy with a declined or missing linked term gives DISAGREE or NONE, both collapse
	 * to DISAGREE, and so false.
	 */
	private boolean isEnabledPushPolicy(List<NXToyTerm> agreeTermsList, NXPPolicy pushPolicy)
	{
		int pushPolicyStatus = POLICY_NONE;
		if(pushPolicy != null)
		{
			int policyStatus = getPolicyStatus(agreeTermsList, pushPolicy);
			ToyLog.d("GetPolicyStatus from agreeTermsList and pushPolicy :"+ policyStatus);

			pushPolicyStatus = policyStatus == POLICY_AGREE? POLICY_AGREE :POLICY_DISAGREE;
			ToyLog.d("is Enable PushPolicy. pushPolicyStatus : "+pushPolicyStatus);
		}

		return !(pushPolicyStatus == POLICY_DISAGREE);	// 	pushPolicyStatus == POLICY_AGREE or pushPolicyStatus == POLICY_NONE  // 약관이 없는 경우에는 무조건 enabled
	}

	/**
	 * Runs for every push service version except 1. Nothing is reported to a caller; the final
	 * set-policy result is only logged.
	 */
	private void processSetupPolicyWithPushReceiveAgreement(final Activity activity, final List<NXToyTerm> agreeTermsList, final List<NXToyTerm> displayedTerms, final NXPPolicy adPushPolicy, final NXPPolicy nightPushPolicy)
	{
		if(NXPPush.getPushServiceVersion() != 1)
		{
			/*
			 * Check the agreeTermsList included in adPushPolicy and nightPushPolicy.
			 * Set the policy of the push according to the inclusion status .
			 */
			NXPPush.getPolicy(activity, new NPListener() {
				@Override
				public void onResult(NXToyResult getPushPolicyResult)
				{
					ToyLog.d("in Get push policy Listener. agreeTermsList:" + agreeTermsList + ", adPushPolicy:" + adPushPolicy,", nightPushPolicy:"+nightPushPolicy);

					// Both flags are computed before the fetch result is inspected, so both
					// branches start from the same sign-up-based values.
					boolean adPolicyEnabled = isEnabledPushPolicy(agreeTermsList, adPushPolicy);
					boolean nightPolicyEnabled = isEnabledPushPolicy(agreeTermsList, nightPushPolicy);

					NXPPushPolicies pushPolicies;
					// For an already registered user, the server's current policies are the
					// starting point. A flag is overwritten only if at least one of that policy's
					// terms was displayed in this sign-up, so settings the user never saw again
					// are kept.
					if(getPushPolicyResult.errorCode == NXToyErrorCode.SUCCESS.getCode())
					{
						pushPolicies = ((NXToyGetPushPolicyResult)getPushPolicyResult).result.policies;

						if(adPushPolicy!= null && isAddedTermsOfPolicy(displayedTerms, adPushPolicy.getTermsList()))
							pushPolicies.setEnableAdPolicy(adPolicyEnabled);

						if(nightPushPolicy!=null && isAddedTermsOfPolicy(displayedTerms, nightPushPolicy.getTermsList()))
							pushPolicies.setEnableNightPolicy(nightPolicyEnabled);

					}
					else
					{
						// Any error other than NotRegisteredNpsn ends the flow with no set
						// request. Only an unregistered user gets fresh defaults.
						if(getPushPolicyResult.errorCode != NXPPushErrorCode.NotRegisteredNpsn.getValue()) return;

						pushPolicies = new NXPPushPolicies();

						// In Korea, with no ad policy, both flags are forced off. Elsewhere the
						// missing policies leave both flags true.
						if(adPushPolicy == null)
						{
							if(NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea)
							{
								adPolicyEnabled = false;
								nightPolicyEnabled = false;
							}
						}
						else
						{
							// With an ad policy but no night policy, only the night flag is forced
							// off in Korea.
							if(nightPushPolicy == null)
							{
								if(NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea)
								{
									nightPolicyEnabled = false;
								}
							}
						}

						// Night push requires ad push. For example, ad=false and night=true
						// becomes night=false before both are stored.
						nightPolicyEnabled = adPolicyEnabled? nightPolicyEnabled : false ; // def night false
						pushPolicies.setEnableAdPolicy(adPolicyEnabled);
						pushPolicies.setEnableNightPolicy(nightPolicyEnabled);


					}

					ToyLog.d("Set push policy. pushPolicies : "+ pushPolicies.toString());

					// Goes through the NXPPushPolicies overload, which has its own version and
					// null checks.
					setPushPolicy(activity, pushPolicies, new NPListener() {
						@Override
						public void onResult(NXToyResult result)
						{
							ToyLog.d("setPushPolicy result :  " + result.toString());
						}
					});
				}
			});
		}
	}
	
	/**
	 *
	 * Counts the sign-up terms linked to the policy that the user has agreed to.
	 */
	public int getAgreeTermsCountLinkedToPolicy(List<NXToyTerm> signUpTermsList, NXPPolicy policy)
	{
		// Each term linked to the policy is looked up by termID in a map built from the sign-up
		// list. Terms missing from that list are skipped, and only entries with isAgree == 1
		// count. For example, linked terms {5,7,9} against sign-up {5:agree, 7:decline} give 1.
		HashMap<Integer, NXToyTerm> signUpTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(signUpTermsList);
		List<NXToyTerm> termsListLinkedToPolicy = policy.getTermsList();
		int matchCount = 0;
		for(NXToyTerm subTerm : termsListLinkedToPolicy)
		{
			NXToyTerm signUpTerm = signUpTermsMap.get(subTerm.termID);
			if(signUpTerm == null)
			{
				ToyLog.d("Not exist in signUpTerm.  policyTermsId:"+subTerm.termID);
				continue;
			}
			
			if(signUpTerm.isAgree == 1)
			{
				matchCount++;
				ToyLog.d("Get agree terms. AgreeTermsId :"+signUpTerm.termID + " , matchCount:"+matchCount);
			}
		}
		
		return matchCount;
	}
	
	private boolean isAlreadyAgreeAllTermsLinkedToPolicy(List<NXToyTerm> signUpTermsList, NXPPolicy policy)
	{
		// An empty linked-terms list gives a count of 0, which equals its size, so the method
		// returns true in that case.
		int alreadyAgreeTermsCountLinkedToPolicy = getAgreeTermsCountLinkedToPolicy(signUpTermsList, policy);
		List<NXToyTerm> termsListLinkedToPolicy = policy.getTermsList();
		ToyLog.d("alreadyAgreeTermsCountLinkedToPolicy:"+alreadyAgreeTermsCountLinkedToPolicy + " ,  termsListLinkedToPolicy.size:"+ termsListLinkedToPolicy.size());

		// For example, 2 agreed out of 3 linked terms returns false, and 3 out of 3 returns true.
		return alreadyAgreeTermsCountLinkedToPolicy == termsListLinkedToPolicy.size(); // 이미 모두 동의한 상태
	}

	/**
	 * Sends PUT or DELETE for the session's email ID based on the policy status and the sign-up
	 * terms. Its outcome is only logged.
	 */
	private void processSetupPolicyWithEmailCollection(List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayedTermsList, NXPPolicy emailPolicy)
	{
		/*
		 * Get status from emailPolicy, term Info, local emailID.
		 * Determine the possibility of a get / put / delete request to a collection of local emailID.
		 * */
		
		ToyLog.d("Setup policy() statusCode:{0:None, 1:Agree, 2:Disagree}. emailPolicyStatus:"+ emailPolicy.getStatus() + ", signUpTermsList.size:"+
				signUpTermsList.size() + ", displayTermsList.size:"+displayedTermsList.size());

		NXToySession session = NXToySessionManager.getInstance().getSession();
		// Without a session there is no email ID to register, so no request is sent.
		if(session == null)
		{
			ToyLog.d("Email collection status : session is null");
			
			return;
		}
		
		String emailID = session.getEmailId();
		// An empty or null email ID also stops the flow. Only the masked form is logged.
		if(NXStringUtil.isNull(emailID))
		{
			ToyLog.d("Email collection status : email is null or empty emailId :["+ NXStringUtil.getMaskedEmail(emailID)+"]");
			
			return;
		}
		
		List<NXToyTerm> emailPolicyTermsList = emailPolicy.getTermsList();
		// 서버측으로 부터 이메일 약관정보를 갖고 있지 않은 경우(policy/email "status": 0 이고, policy/email 받아온 termsList가 없는 경우)
		if(emailPolicy.getStatus() == POLICY_NONE &&
				(emailPolicyTermsList.isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, emailPolicy)))
		{
			// put emailID (PUT 호출)
			putEmailPolicy(emailID, new NPListener()
			{
				@Override
				public void onResult(NXToyResult putEmailPolicyResult)
				{
					ToyLog.d("Email policy result :  " + putEmailPolicyResult);
				}
			});
		}
		else
		{
			// Otherwise the request is sent only if at least one of the policy's terms was
			// displayed in this sign-up. Otherwise the server state is left as is.
			if(isAddedTermsOfPolicy(displayedTermsList, emailPolicyTermsList) == false)
			{
				ToyLog.d("Not exist added terms list in email policy");
				
				return;
			}
			
			// 회원가입때 노출된 약관(signUpTermsList)에서 이메일 약관에 포함된 약관이 전부 동의된 상태인지 아닌지에 따라 put/delete 호출
			int emailPolicyStatus = getPolicyStatus(signUpTermsList, emailPolicy);
			if(emailPolicyStatus != POLICY_AGREE)
			{
				ToyLog.d("Email collection status : delete emailID : " + NXStringUtil.getMaskedEmail(emailID));
				
				// A null listener is allowed: deleteEmailPolicy logs and drops the result.
				deleteEmailPolicy(emailID, null);
			}
			else
			{
				// put emailID (PUT 호출)
				putEmailPolicy(emailID, new NPListener()
				{
					@Override
					public void onResult(NXToyResult putEmailPolicyResult)
					{
						ToyLog.d("Email policy result :  " + putEmailPolicyResult);
					}
				});
			}
		}
	}
	
	/**
	 * Follows the same decision as the email step, but collects the number through a permission
	 * flow, and every branch ends by calling the listener.
	 */
	private void processSetupPolicyWithPhoneNumberConllection(final Activity activity, List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayedTermsList, NXPPolicy phoneNumberPolicy, final NPListener listener)
	{
		/*
		 * Get status from phoneNumberPolicy, term Info, local PhoneNumber.
		 * Determine the possibility of a get / put / delete request to a collection of local phoneNumber.
		 * */
		List<NXToyTerm> policyTermsList = phoneNumberPolicy.getTermsList();
		// 서버에서 받아온 약관이 없는 경우
		if(phoneNumberPolicy.getStatus() == POLICY_NONE &&
				(policyTermsList.isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, phoneNumberPolicy)))
		{
			processPhoneNumberCollection(activity, new NPListener()
			{
				@Override
				public void onResult(NXToyResult collectPhoneNumberResult)
				{
					ToyLog.d("Phone number policy result : " + collectPhoneNumberResult);
					
					listener.onResult(collectPhoneNumberResult);
				}
			});
		}
		else
		{
			// A neutral code-0 result for the branches that make no request.
			NXToyResult result = new NXToyResult(0, "", "");
			if(isAddedTermsOfPolicy(displayedTermsList, phoneNumberPolicy.getTermsList()) == false)
			{
				ToyLog.d("Not exist added terms list in phone number policy");
				listener.onResult(result);
				
				return;
			}
			
			int phoneNumberPolicyStatus = getPolicyStatus(signUpTermsList, phoneNumberPolicy);
			if(phoneNumberPolicyStatus != POLICY_AGREE)
			{
				// Without READ_PHONE_STATE the device number cannot be read, so the delete is
				// skipped and the neutral result is reported.
				boolean isUsingPhoneNumberPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
				if(isUsingPhoneNumberPermission == false)
				{
					ToyLog.d("Phone number collection status : not used permission : " + isUsingPhoneNumberPermission);
					
					listener.onResult(result);
					
					return;
				}
				
				String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
				// The delete uses the number read from the device right now, and its server result
				// is what the caller receives.
				deletePhoneNumberPolicy(phoneNumber, new NPListener()
				{
					@Override
					public void onResult(NXToyResult deleteCollectPhoneNumberResult)
					{
						ToyLog.d("Phone number collection status : delete phone number : ", "phoneNumber", NXTelephonyUtil.getPhoneNumber(activity));
						
						listener.onResult(deleteCollectPhoneNumberResult);
					}
				});
			}
			else
			{
				
				// All linked terms were agreed and at least one was displayed, so collection runs.
				// It may show a notice dialog and a permission prompt before answering.
				processPhoneNumberCollection(activity, new NPListener()
				{
					@Override
					public void onResult(NXToyResult collectPhoneNumberResult)
					{
						ToyLog.d("Phone number policy result : " + collectPhoneNumberResult);
						
						listener.onResult(collectPhoneNumberResult);
					}
				});
			}
		}
	}
	
	/**
	 * True when any policy term's ID appears among the displayed terms. For example, policy {4,6}
	 * against displayed {6,8} gives true. Either list being empty gives false.
	 */
	private boolean isAddedTermsOfPolicy(List<NXToyTerm> displayedTermsList, List<NXToyTerm> policyTermsList)
	{
		if(policyTermsList.isEmpty())
		{
			ToyLog.d("policyTermsList is empty");
			
			return false;
		}
		
		if(displayedTermsList.isEmpty())
		{
			ToyLog.d("Policy DisplayTermsList is empty.");
			
			return false;
		}
		
		Map<Integer, NXToyTerm> displayTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(displayedTermsList);
		for(NXToyTerm policyTerm : policyTermsList)
		{
			if(displayTermsMap.containsKey(policyTerm.termID))
			{
				// 서버에서 보내준 약관리스트 내에 발송한 약관리스트 중 한개라도 있으면 취급 처리.
				return true;
			}
		}
		
		return false;
	}

	/**
	 * True only if every policy term ID is a key in the map. Either side being empty gives false,
	 * so callers with an empty policy list must handle that case first.
	 */
	private boolean isAllIncludedTermsFromPolicy(HashMap<Integer, NXToyTerm> signUptermsMap, List<NXToyTerm> policyTermsList)
	{
		/*
		 * Checks that every term of the policy exists in the sign-up terms map.
		 */
		if(signUptermsMap.isEmpty() || policyTermsList.isEmpty())
		{
			// policy terms list or sign up terms map is empty.
			return false;
		}
		
		for (NXToyTerm policyTermsItem : policyTermsList)
		{
			if(!signUptermsMap.containsKey(policyTermsItem.termID))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * For example, with policy terms {5,7}: sign-up {5:1,7:1} gives AGREE, {5:1,7:0} gives
	 * DISAGREE, and {5:1} alone gives NONE. A policy with no terms gives AGREE at once.
	 */
	public int getPolicyStatus(List<NXToyTerm> signUpTermsList, @NonNull NXPPolicy policy)
	{
		List<NXToyTerm> policyTermsList = policy.getTermsList();
		if(policyTermsList.isEmpty()) return POLICY_AGREE; // Policy에 관련 약관이 하나도 없는 경우 임시로 agree 처리
		
		HashMap<Integer, NXToyTerm> agreeTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(signUpTermsList);
		if(isAllIncludedTermsFromPolicy(agreeTermsMap, policyTermsList) == false)
		{
			// NONE means at least one linked term was not in the sign-up list, so agreement cannot
			// be judged.
			return POLICY_NONE;
		}
		
		for(NXToyTerm policyTermsItem : policyTermsList)
		{
			NXToyTerm agreeTermItem = agreeTermsMap.get(policyTermsItem.termID);
			// The lookup cannot be null here, because isAllIncludedTermsFromPolicy already
			// confirmed every ID is present.
			if(agreeTermItem.isAgree != 1)
			{
				return POLICY_DISAGREE;
			}
		}
		
		return POLICY_AGREE;
	}
	
	/**
	 * Check and request for personal information collection permission.
	 * <p>
     * Allow [READ_PHONE_STATE] permission to proceed.
	 */
	public void setPersonalInformationConsingenmentState(final Activity activity, final int optionalTermsAgree, final NPListener listener)
	{
		// A PUT validation for the phone-collection policy with an empty phone and the
		// optional-terms flag. The number itself is only sent later, if collection runs.
		Map<String, Object> data = new HashMap<String, Object>();
		
		data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_PHONE, "");
		data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
		data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE, optionalTermsAgree);
		
		NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, new NPListener()
		{
			@Override
			public void onResult(final NXToyResult validatePolicyResult)
			{
				String mnc = NXTelephonyUtil.getMnc(activity);
				String mcc = NXTelephonyUtil.getMcc(activity);
				// The branch depends on the operator codes and the flag, not on the validation's
				// errorCode. With neither MCC nor MNC, the validation result is returned
				// unchanged.
				if(NXStringUtil.isNull(mnc) && NXStringUtil.isNull(mcc))
				{
					if(listener != null)
					{
						listener.onResult(validatePolicyResult);
					}
				}
				else
				{
					// Only a flag of exactly 1 starts number collection, and the caller then gets
					// the collection result instead of the validation result.
					if(optionalTermsAgree == 1)
					{
						processPhoneNumberCollection(activity, listener);
					}
					else
					{
						if(listener != null)
						{
							listener.onResult(validatePolicyResult);
						}
					}
				}
				
			}
		});
	}
	
	/**
	 * Shows the phone number collection notice dialog. [READ_PHONE_STATE]
	 */
	public void showPhonePermissionConfirmationDialog(@NonNull final Activity activity, final NPListener listener)
	{
		// Header, body and footer texts for the collection notice, fetched through the locale
		// manager.
		String title = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_phone_number_collection_policy_msg_top);
		String msg = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_phone_number_collection_policy_msg);
		String msg2 = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_phone_number_collection_policy_msg_bottom);

		showPermissionConfirmDialog(activity, title, msg, msg2,listener);
	}
	
	public void showPermissionConfirmDialog(@NonNull final Activity activity, final String headerMessage, final String message, final String footerMessage, final NPListener listener)
	{
		// The dialog is built on the UI thread because callers may run on network or permission
		// callbacks.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				View permissionDialogView = inflater.inflate(R.layout.nxp_permission_confirm_alert_view, null);

				Button permissionConfirmButton = (Button)permissionDialogView.findViewById(R.id.permissionConfirmButton);
				TextView permissionConfirmMessageTop = (TextView)permissionDialogView.findViewById(R.id.permissionConfirmMessageTop);
				TextView permissionConfirmMessage = (TextView)permissionDialogView.findViewById(R.id.permissionConfirmMessage);
				TextView permissionConfirmMessageBottom = (TextView)permissionDialogView.findViewById(R.id.permissionConfirmMessageBottom);

				permissionConfirmMessageTop.setText(headerMessage);
				permissionConfirmMessage.setText(message);
				// Only the middle message is bolded, keeping its current typeface family.
				permissionConfirmMessage.setTypeface(permissionConfirmMessage.getTypeface(), Typeface.BOLD);
				permissionConfirmMessageBottom.setText(footerMessage);

				NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
				// If no locale manager is returned, the button keeps the text from the layout.
				if(localeManager != null)
				{
					permissionConfirmButton.setText(localeManager.getString(R.string.confirm));
				}

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setView(permissionDialogView).create();
				final AlertDialog alertDialog = alertBuilder.show();
				// Outside touches do not close the dialog. The back key can still cancel it, which
				// the cancel listener below handles.
				alertDialog.setCanceledOnTouchOutside(false);
				permissionConfirmButton.setOnClickListener(new NXClickListener()
				{
					@Override
					protected void onSwallowClick(View v)
					{
						// Confirming reports a code-0 result before dismissing. dismiss() does not
						// fire the cancel listener, so the listener is called once on this path.
						if(listener != null)
						{
							listener.onResult(new NXToyResult(0, "", ""));
						}

						alertDialog.dismiss();
					}
				});

				// Cancelling reports the same code-0 result as confirming, so callers continue the
				// same way either way.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(listener != null)
						{
							listener.onResult(new NXToyResult(0, "", ""));
						}
					}
				});
			}
		});
	}
	
	/**
	 * @see NXPPhoneNumberPolicy
	 */
	public void getPhoneNumberPolicy(Activity activity, String phoneNumber, NPListener listener)
	{
		// A new version-specific implementation is created on each call, so a changed policy
		// version applies immediately.
		createPhoneNumberPolicy().getPolicy(activity, phoneNumber, listener);
	}

	/**
	 * @see NXPPhoneNumberPolicy
	 */
	public void putPhoneNumberPolicy(final String phoneNumber, NPListener listener)
	{
		createPhoneNumberPolicy().putPolicy(phoneNumber, listener);
	}

	/**
	 * @see NXPPhoneNumberPolicy
	 */
	public void deletePhoneNumberPolicy(final String phoneNumber, NPListener listener)
	{
		createPhoneNumberPolicy().deletePolicy(phoneNumber, listener);
	}
	
	/**
	 * Handles phoneNumber status.
	 * <p>
	 *
	 * READ_PHONE_STATE 권한 필요. (휴대폰 번호가 없는 NVC USIM등을 사용할 수 있기 때문에 넥슨계정(npsn)으로 전화번호 가져올 때 실패 값을 함께 저장함)
	 */
	private void processPhoneNumberCollection(final Activity activity, final NPListener listener)
	{
		// If the manifest does not declare READ_PHONE_STATE, no prompt can grant it, so the flow
		// fails at once with FAILED_GET_PHONE_NUMBER.
		if(NXRuntimePermissionManager.getInstance().isPermissionFromManifest(activity, Manifest.permission.READ_PHONE_STATE) == false)
		{
			if(listener != null)
				listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));

			return;
		}

		// Captured once, so the per-account flag below is read and written for this account.
		final long npsn = NXToySessionManager.getInstance().getSession().getNpsn();
		// Handles the outcome of setPhoneNumberPolicy, which yields PERMISSION_DENIED,
		// FAILED_GET_PHONE_NUMBER or a success carrying the number.
		final NPListener collectPhoneNumberListener = new NPListener()
		{
			@Override
			public void onResult(final NXToyResult result)
			{
				ToyLog.d("collectPhoneNumber Result : " + result.toString());
				
				NPListener deleteCollectedPhoneNumberListener = new NPListener()
				{
					@Override
					public void onResult(NXToyResult deletePhoneResult)
					{
						if(listener != null)
						{
							listener.onResult(new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(), "", ""));
						}
					}
				};

				// On denial, the account's flag is cleared and any stored number is removed with
				// an empty phone. The caller then gets PERMISSION_DENIED whatever the delete
				// returned.
				if(result.errorCode == NXToyErrorCode.PERMISSION_DENIED.getCode())
				{
					ToyLog.d("Read phone state permission denied. errorText : " + result.errorText);

					NXToyCommonPreferenceController.getInstance().setHasPhoneNumberFlag(npsn, false);
					deletePhoneNumberPolicy("", deleteCollectedPhoneNumberListener);
					return;
				}

				// This cast is reached only for non-denied results, which setPhoneNumberPolicy
				// always creates as NXToyPhoneNumberResult.
				NXToyPhoneNumberResult phoneNumberResult = (NXToyPhoneNumberResult) result;
				String phoneNumber = phoneNumberResult.result.phoneNumber;

				if(NXStringUtil.isNull(phoneNumber) == true)
				{
					ToyLog.d("Not found phone number. errorText : " + result.errorText);

					// An empty number clears the flag, which lets a later call skip the dialog if
					// the number is still unreadable.
					NXToyCommonPreferenceController.getInstance().setHasPhoneNumberFlag(npsn, false);
					if(listener != null)
					{
						listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
					}
				}
				else
				{
					// With a number in hand, the caller receives the server's PUT result directly.
					putPhoneNumberPolicy(phoneNumber, listener);
				}
			}
		};

		boolean isReadPhoneStatePermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
		// The per-account flag records whether a number was found before. It is cleared by the
		// failure branches above.
		boolean isValidatePhoneNumber = NXToyCommonPreferenceController.getInstance().getHasPhoneNumberFlag(npsn);

		String phoneNumber = "";
		if(isReadPhoneStatePermission == true)
		{
			phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
		}

		// The dialog is skipped only when both are missing. For example, flag=true with the
		// permission not granted gives an empty number, but the dialog still shows. Flag=false
		// with a readable number also shows it.
		if(isValidatePhoneNumber == false && NXStringUtil.isNull(phoneNumber) == true)
		{
			if(listener != null)
				listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));

		}
		else
		{
			// The dialog reports the same way on confirm and cancel, so either one leads to the
			// permission request.
			showPhonePermissionConfirmationDialog(activity, new NPListener()
			{
				@Override
				public void onResult(NXToyResult result)
				{
					setPhoneNumberPolicy(activity, collectPhoneNumberListener);
				}
			});
		}
	}
	
	/**
	 * phoneNumberPolicy 요청 전에 PhoneState 관련 동적 권한 허용 처리
	 * <p>
	 * set empty phoneNumebr : If the initial permission was not allowed.
	 * set phoneNumber : If permission has been allowed initially.
	 */
	public void setPhoneNumberPolicy(final Activity activity, final NPListener listener)
	{
		// READ_PHONE_STATE is requested and the outcome is turned into a result:
		// PERMISSION_DENIED, FAILED_GET_PHONE_NUMBER or success with the number.
		String[] permissionRequestCodes = new String[]{Manifest.permission.READ_PHONE_STATE};
		
		final NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		permissionManager.requestPermissionsWithoutExplanation(activity, permissionRequestCodes, 10001, new NXRuntimePermissionListener()
		{
			@Override
			public void onResult(int requestCode, String[] permissions, int[] grandResult)
			{
				// An empty grant array, as returned when the request is interrupted, is treated as
				// a denial.
				if(grandResult.length < 1 || grandResult[0] == PackageManager.PERMISSION_DENIED)
				{
					// The denial result is delivered only after the user taps the alert. Until
					// then the listener is not called.
					permissionManager.showPermissionAlert(activity, localeManager.getString(R.string.npres_runtime_permission_message_after), new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							NXToyResult result = new NXToyResult();
							result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
							result.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
							result.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
							
							ToyLog.d(result.toString());
							
							if(listener != null)
							{
								listener.onResult(result);
							}
						}
					});
				}
				else
				{
					// The success result is built before the empty check. A failure is returned as
					// an NXToyPhoneNumberResult too, so downstream casts hold.
					String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
					NXToyPhoneNumberResult result = new NXToyPhoneNumberResult(0, "success", "");
					result.result.phoneNumber = phoneNumber;

					if(NXStringUtil.isNull(phoneNumber))
					{
						if(listener != null)
						{
							NXToyResult failResult = new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", "");
							listener.onResult(failResult);
						}
					}
					else
					{
						if(listener != null)
						{
							listener.onResult(result);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Checks whether SMS receiving is enabled for the phone number of this device.
	 */
	public void getSmsEnabled(final Activity activity, final NPListener listener)
	{
		// Starts as code 0 with isEnable=false. Every early exit returns this same object, and the
		// callbacks below update it.
		final NXToyGetSmsEnabledResult getSmsEnabledResult = new NXToyGetSmsEnabledResult(0, "", "");
		getSmsEnabledResult.requestTag = NXToyRequestTag.GetSmsEnabled.getValue();
		getSmsEnabledResult.result.isEnable = false;
		
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		NXLocale.COUNTRY country = localeManager.getCountry();
		// Outside Korea the answer is always disabled with code 0, and no request is made.
		if(country != NXLocale.COUNTRY.Korea)
		{
			if(listener != null)
			{
				listener.onResult(getSmsEnabledResult);
			}
			
			return;
		}
		
		boolean isUsingPhoneNumberPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
		// Without the permission the number cannot be read, so PERMISSION_DENIED is reported. With
		// a null listener nothing happens.
		if(isUsingPhoneNumberPermission == false)
		{
			if(listener != null)
			{
				getSmsEnabledResult.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
				getSmsEnabledResult.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_common_msg);
				listener.onResult(getSmsEnabledResult);
			}
		}
		else
		{
			// Version 2 asks the phone-number policy directly. isSubscription == 1 means enabled;
			// any other value or any error leaves it false.
			if(getPolicyVersion() == 2)
			{
				getPhoneNumberPolicy(activity, NXTelephonyUtil.getPhoneNumber(activity), new NPListener()
				{
					@Override
					public void onResult(NXToyResult getPhoneNumberPolicyResult)
					{
						// Error fields are copied first, so a failed lookup reaches the caller
						// with its own code and isEnable still false.
						getSmsEnabledResult.errorCode = getPhoneNumberPolicyResult.errorCode;
						getSmsEnabledResult.errorText = getPhoneNumberPolicyResult.errorText;
						getSmsEnabledResult.errorDetail = getPhoneNumberPolicyResult.errorDetail;
						
						if(getPhoneNumberPolicyResult.errorCode == NXToyErrorCode.SUCCESS.getCode())
						{
							NXToyPhoneNumberPolicyResult getPolicyResult = (NXToyPhoneNumberPolicyResult) getPhoneNumberPolicyResult;
							getSmsEnabledResult.result.isEnable = getPolicyResult.result.isSubscription == 1 ? true : false;
						}
						
						if(listener != null)
						{
							listener.onResult(getSmsEnabledResult);
						}
					}
				});
			}
			else
			{
				// Any version other than 2 takes the terms-policy list path and then a GET
				// validation.
				getPolicyListV1(activity, TYPE_POLICY_TERMS, new NPListener()
				{
					@Override
					public void onResult(NXToyResult getPolicyResult)
					{
						getSmsEnabledResult.errorCode = getPolicyResult.errorCode;
						getSmsEnabledResult.errorText = getPolicyResult.errorText;
						getSmsEnabledResult.errorDetail = getPolicyResult.errorDetail;
						
						List<NXToyPolicy> policies = ((NXToyPolicyResult) getPolicyResult).result.policy;
						boolean isTarget = false;
						if(getPolicyResult.errorCode == NXToyErrorCode.SUCCESS.getCode() && policies != null)
						{
							for(NXToyPolicy policy : policies)
							{
								// The user is a target only if the list holds the phone-collection
								// policy with isTermsAgree equal to POLICY_AGREE. The first match
								// ends the search.
								if(policy.code == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER && policy.isTermsAgree == NXPPolicyManager.POLICY_AGREE)
								{
									isTarget = true;
									break;
								}
							}
						}
						
						if(isTarget)
						{
							Map<String, Object> data = new HashMap<String, Object>();
							data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_PHONE, NXTelephonyUtil.getPhoneNumber(activity));
							data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_GET);
							
							// Error fields are overwritten again with the validation outcome. Only
							// a successful validation whose code is CODE_POLICY_NONE_TARGET_USER
							// turns SMS on.
							NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, new NPListener()
							{
								@Override
								public void onResult(NXToyResult validatePolicyResult)
								{
									getSmsEnabledResult.errorCode = validatePolicyResult.errorCode;
									getSmsEnabledResult.errorText = validatePolicyResult.errorText;
									getSmsEnabledResult.errorDetail = validatePolicyResult.errorDetail;
									
									if(validatePolicyResult.errorCode == NXToyErrorCode.SUCCESS.getCode())
									{
										NXToyValidatePolicyResult value = (NXToyValidatePolicyResult) validatePolicyResult;
										if(value.result.code == NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER)
										{
											getSmsEnabledResult.result.isEnable = true;
										}
									}
									
									if(listener != null)
									{
										listener.onResult(getSmsEnabledResult);
									}
								}
							});
						}
						else
						{
							if(listener != null)
							{
								listener.onResult(getSmsEnabledResult);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Version 1 selects V1, and every other value selects V2.
	 */
	private NXPPhoneNumberPolicy createPhoneNumberPolicy()
	{
		return getPolicyVersion() == 1 ? new NXPPhoneNumberPolicyImplV1() : new NXPPhoneNumberPolicyImplV2();
	}
	
	/**
	 * The server result is retagged GetEmailPolicy and its policy field is replaced by a new
	 * NXPPolicy of the email type before delivery. With a null listener the request still runs and
	 * the result is only logged.
	 */
	public void getEmailPolicy(final NPListener listener)
	{
		ToyLog.d("EmailPolicy V2(Get)");
		NXToyGetEmailPolicyRequest request = new NXToyGetEmailPolicyRequest();
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				if(listener == null)
				{
					ToyLog.d("EmailPolicy V2(Get) : listener is null");
					return;
				}
				
				NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
				
				emailPolicyResult.requestTag = NXToyRequestTag.GetEmailPolicy.getValue();
				emailPolicyResult.result.policy = new NXPPolicy();
				emailPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_EMAIL);
				ToyLog.d("EmailPolicy V2(Get) : return result - " + result.toString());
				listener.onResult(emailPolicyResult);
			}
		});
	}
	
	/**
	 * Same handling as getEmailPolicy, but the result is tagged PutEmailPolicy and the email ID is
	 * sent in the request.
	 */
	public void putEmailPolicy(String emailId, final NPListener listener)
	{
		ToyLog.d("EmailPolicy V2(Put)");
		NXToyPutEmailPolicyRequest request = new NXToyPutEmailPolicyRequest(emailId);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				if(listener == null)
				{
					ToyLog.d("EmailPolicy V2(Put) : listener is null");
					return;
				}
				
				NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
				
				emailPolicyResult.requestTag = NXToyRequestTag.PutEmailPolicy.getValue();
				emailPolicyResult.result.policy = new NXPPolicy();
				emailPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_EMAIL);
				ToyLog.d("EmailPolicy V2(Put) : return result - " + result.toString());
				listener.onResult(emailPolicyResult);
			}
		});
	}
	
	/**
	 * Same handling, tagged DeleteEmailPolicy. processSetupPolicyWithEmailCollection calls this
	 * with a null listener.
	 */
	public void deleteEmailPolicy(String emailId, final NPListener listener)
	{
		ToyLog.d("EmailPolicy V2(Delete)");
		NXToyDeleteEmailPolicyRequest request = new NXToyDeleteEmailPolicyRequest(emailId);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
		{
			@Override
			public void onComplete(NXToyResult result)
			{
				if(listener == null)
				{
					ToyLog.d("EmailPolicy V2(Delete) : listener is null");
					return;
				}
				
				NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
				
				emailPolicyResult.requestTag = NXToyRequestTag.DeleteEmailPolicy.getValue();
				emailPolicyResult.result.policy = new NXPPolicy();
				emailPolicyResult.result.policy.setType(NXPPolicyManager.CODE_POLICY_TYPE_EMAIL);
				ToyLog.d("EmailPolicy V2(Delete) : return result - " + result.toString());
				listener.onResult(emailPolicyResult);
			}
		});
	}
	
	/**
	 * Fetches the funds-settlement policy, then shows the consent dialog for DISAGREE, the item
	 * confirmation for AGREE, or returns the result directly. Every reported result carries the
	 * item name, price and product ID.
	 */
	public void showFundsSettlement(final Activity activity, final String itemName, final String itemPrice, final String productId, final NPListener listener)
	{
		NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(NXToySessionManager.getInstance().getSession().getType());
		// A user who is not logged in gets TOYSERVER_AUTH_NOT_VALID. It is tagged GetPolicy on
		// version 1 and GetPolicyList otherwise, to match the request that would have been made.
		if(loginType == NXToyLoginType.LoginTypeNotLogined)
		{
			if(listener != null)
			{
				String failMessage = NXToyLocaleManager.getInstance().getString(R.string.npres_get_userinfo_fail);
				int tag = getPolicyVersion() == 1 ? NXToyRequestTag.GetPolicy.getValue() : NXToyRequestTag.GetPolicyList.getValue();

				NXToyResult result = new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), failMessage, "", tag);
				listener.onResult(makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId));
			}

			return;
		}

		// resultListener
		final NPListener resultListener = new NPListener()
		{
			@Override
			public void onResult(NXToyResult result)
			{
				if(listener != null)
				{
					if(getPolicyVersion() == 2)
					{
						result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
					}

					NXToyFundsSettlementPolicyResult fundsPolicyResult = makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId);
					listener.onResult(fundsPolicyResult);
				}
			}
		};
		
		// policyListener
		final NPListener policyListener = new NPListener()
		{
			@Override
			public void onResult(NXToyResult getPolicyResult)
			{
				final NXToyFundsSettlementPolicyResult fundsPolicyResult = makeFundsSettlementPolicyResult(getPolicyResult, itemName, itemPrice, productId);
				// An error from the policy fetch goes straight to the caller, with the item fields
				// added.
				if(fundsPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
				{
					ToyLog.d("Method Name : showFundsSettlement : error result : " + fundsPolicyResult.toString());
					
					if(listener != null)
					{
						listener.onResult(fundsPolicyResult);
					}
					return;
				}
				
				// A successful fetch with no policy means nothing needs showing, so the result is
				// returned as is.
				if(fundsPolicyResult.result.policy == null)
				{
					if(listener != null)
					{
						listener.onResult(fundsPolicyResult);
					}
					return;
				}
				
				final NXPPolicy policy = fundsPolicyResult.result.policy;
				// DISAGREE opens the settlement dialog with the policy's terms, and its outcome
				// reaches the caller through resultListener.
				if(policy.getStatus() == POLICY_DISAGREE)
				{
					NPFundsSettlementDialog dialog = NPFundsSettlementDialog.newInsatnce(activity, itemName, itemPrice);
					dialog.setResultListener(resultListener);
					dialog.setPolicyTerms(policy.getTermsList());
					dialog.showDialog(activity, "NPFundsSettlementDialog");
				}
				else if(policy.getStatus() == POLICY_AGREE)
				{
					// AGREE shows the item confirmation. Confirm and close both forward their
					// result, with the item fields added.
					NPFundsSettlementItemConfirmDialog dialog = NPFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemPrice, false);

					dialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener()
					{
						@Override
						public void onConfirm(NXToyResult confirmResult)
						{
							if(resultListener != null)
							{
								resultListener.onResult(confirmResult);
							}
						}

						@Override
						public void onClose(NXToyResult closeResult)
						{
							if(resultListener != null)
							{
								resultListener.onResult(closeResult);
							}
						}

						// Back does not close the confirmation with a result. Only logging happens
						// and the caller is not called.
						@Override
						public void onCancel()
						{
							ToyLog.d("Back button visibility is gone");
							ToyLog.d("On click back button - NPFundsSettlementItemConfirmDialog");
						}
					});

					dialog.setPolicyTerms(policy.getTermsList());
					dialog.showDialog(activity, "NPFundsSettlementItemConfirmDialog");
				}
				else
				{
					// Any other status, such as NONE, returns the fetched result with no dialog.
					if(listener != null)
					{
						listener.onResult(fundsPolicyResult);
					}
				}
			}
		};
		
		// The version-specific implementation decides which request is made.
		createFundsSettlementPolicy().getPolicy(activity, policyListener);
	}
	
	public void putFundsSettlementPolicy(Context applicationContext, String birth, final NPListener listener)
	{
		// The birth value is passed on unchanged, and the implementation's result is forwarded as
		// is.
		createFundsSettlementPolicy().putPolicy(applicationContext, birth, new NPListener()
		{
			@Override
			public void onResult(NXToyResult putFundsSettlementPolicyResult)
			{
				if(listener != null) {
					listener.onResult(putFundsSettlementPolicyResult);
				}
			}
		});
	}
	
	private NXPFundsSettlementPolicy createFundsSettlementPolicy()
	{
		// Same selection rule as createPhoneNumberPolicy.
		return getPolicyVersion() == 1 ? new NXPFundsSettlementPolicyImplV1() : new NXPFundsSettlementPolicyImplV2();
	}
	
	private NXToyFundsSettlementPolicyResult makeFundsSettlementPolicyResult(NXToyResult result, String itemName, String itemPrice, String productId)
	{
		NXToyFundsSettlementPolicyResult fundsPolicyResult;
		// A result of the right type is reused and changed in place. Any other result is copied
		// field by field into a new funds-settlement result.
		if(result instanceof NXToyFundsSettlementPolicyResult)
		{
			fundsPolicyResult = (NXToyFundsSettlementPolicyResult) result;
		}
		else
		{
			fundsPolicyResult = new NXToyFundsSettlementPolicyResult();
			fundsPolicyResult.errorCode = result.errorCode;
			fundsPolicyResult.errorText = result.errorText;
			fundsPolicyResult.errorDetail = result.errorDetail;
			fundsPolicyResult.requestTag = result.requestTag;
		}
		
		// Null or empty item values become "". For example, itemName=null and itemPrice="1200"
		// give "" and "1200".
		fundsPolicyResult.result.itemName = NXStringUtil.isNull(itemName) ? "" : itemName;
		fundsPolicyResult.result.itemPrice = NXStringUtil.isNull(itemPrice) ? "" : itemPrice;
		fundsPolicyResult.result.productId = NXStringUtil.isNull(productId) ? "" : productId;
		
		return fundsPolicyResult;
	}

	/*
	 * Call setPolicy if not in push / policy db.
	 */
	public void setDefaultPushPolicyIfNotRegistered(final Context applicationContext, final NPListener listener)
	{
		// Push version 1 has no policy store to fill, so this returns at once.
		if(NXPPush.getPushServiceVersion() == 1)
		{
			if(listener != null)
				listener.onResult(new NXToyResult());

			return;
		}
		
		NXPPush.getPolicy(applicationContext, new NPListener()
		{
			@Override
			public void onResult(NXToyResult getPushPolicyResult)
			{
				ToyLog.d("getPushPolicyResult: " + getPushPolicyResult);
				
				if(getPushPolicyResult.errorCode == NXToyErrorCode.SUCCESS.getCode())
				{
					if(listener != null)
						listener.onResult(new NXToyResult());
				}
				else if(getPushPolicyResult.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue())
				{
					
					// Unregistered users get both push types enabled, unlike getPushPolicy, which
					// reports both as disabled without writing anything.
					NXPPushPolicies pushPolicies = new NXPPushPolicies();
					pushPolicies.setEnableAdPolicy(true);
					pushPolicies.setEnableNightPolicy(true);
					
					NXPPush.setPolicy(applicationContext, pushPolicies, new NPListener()
					{
						@Override
						public void onResult(NXToyResult setPushPolicyResult)
						{
							if(listener != null)
								listener.onResult(new NXToyResult());
						}
					});
					
				}
				else
				{
					if(listener != null)
						listener.onResult(new NXToyResult());
				}
			}
		});
	}

	/**
	 * Checks login first, then the push version. An unregistered user is turned into a successful
	 * answer with both policies off.
	 */
	public void getPushPolicy(Context applicationContext, final NPListener listener)
	{
		NXToyGetPushPolicyResult result =  null;

		NXToySession session = NXToySessionManager.getInstance().getSession();
		int type = session.getType();
		// The session is read without a null check, and its type decides whether the user is
		// treated as logged in.
		if(type == NXToyLoginType.LoginTypeNotLogined.getValue())
		{
			result = new NXToyGetPushPolicyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user" , "not logged in user");
			result.requestTag = NXToyRequestTag.GetPushPolicy.getValue();

			if(listener != null)
				listener.onResult(result);

			return;
		}

		if(NXPPush.getPushServiceVersion() < 2)
		{
			NXPPushErrorCode code = NXPPushErrorCode.UnSupportedVersionError;
			result = new NXToyGetPushPolicyResult(code.getValue(), code.getMessage(), code.getMessage());
			result.requestTag = NXToyRequestTag.GetPushPolicy.getValue();

			if(listener != null)
				listener.onResult(result);

			return;
		}
		
		NXPPush.getPolicy(applicationContext, new NPListener()
		{
			@Override
			public void onResult(NXToyResult result)
			{
				/*
				 * errorCode 가 NXPPushErrorCode.NotRegisteredNpsn 인 경우 별도로 처리 없으면 결과를 그대로 전달
				 * */
				if(result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue())
				{
					// The NotRegisteredNpsn result is reused: its error fields are reset to
					// success and it is given fresh policies with ad and night both disabled.
					NXToyGetPushPolicyResult getPushPolicyResult = (NXToyGetPushPolicyResult) result;

					getPushPolicyResult.errorCode = NXToyErrorCode.SUCCESS.getCode();
					getPushPolicyResult.errorText = "";
					getPushPolicyResult.errorDetail = "";

					NXPPushPolicies policies = new NXPPushPolicies();
					policies.setEnableAdPolicy(false);
					policies.setEnableNightPolicy(false);

					getPushPolicyResult.result.policies = policies;

					if(listener != null)
						listener.onResult(getPushPolicyResult);
				}
				else
				{
					if(listener != null)
						listener.onResult(result);
				}
			}
		});
	}

	/**
	 * Runs only on push service version 1. agreeStatus 1 enables ad push and any other value
	 * disables it. Night push is not set here.
	 */
	public void setPushPolicy(Context applicationContext, int agreeStatus, final NPListener listener)
	{
		if(NXPPush.getPushServiceVersion() != 1)
		{
			// The error result is tagged OnPush or OffPush according to the requested state, even
			// though nothing is changed.
			int tag = agreeStatus == 1 ? NXToyRequestTag.OnPush.getValue() : NXToyRequestTag.OffPush.getValue();
			NXPPushErrorCode code = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(code.getValue(), code.getMessage(), code.getMessage(), tag);

			if(listener != null)
				listener.onResult(result);

			return;
		}

		boolean enablePolicy = agreeStatus == 1 ? true : false;
		
		NXPPushPolicies pushPolicies = new NXPPushPolicies();
		pushPolicies.setEnableAdPolicy(enablePolicy);
		
		NXPPush.setPolicy(applicationContext, pushPolicies, listener);
	}

	/**
	 * Requires push service version 2 or above, then rejects null policies with ParameterInvalid
	 * before writing.
	 */
	public void setPushPolicy(Context applicationContext, final NXPPushPolicies policies, final NPListener listener)
	{
		if(NXPPush.getPushServiceVersion() < 2)
		{
			NXPPushErrorCode code = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(code.getValue(), code.getMessage(), code.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());

			if(listener != null)
				listener.onResult(result);

			return;

		}

		if(policies == null) {
			NXPPushErrorCode code = NXPPushErrorCode.ParameterInvalid;
			NXToyResult result = new NXToyResult(code.getValue(), code.getMessage(), code.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());

			if(listener != null)
				listener.onResult(result);

			return;
		}

		// The policies are passed through unchanged, so both ad and night flags come from the
		// caller.
		NXPPush.setPolicy(applicationContext, policies, listener);
	}

	private NXPPushPolicies makeV1PushPolicies(boolean isAllEnable)
	{
		/*
	     * 국가별 푸쉬 기본 정책 결정
	     * */
		if(NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea)
		{
			ToyLog.d("didAgreeAdPushTerms:" + isAllEnable);
		}
		else
		{
			isAllEnable = true;
		}
		
		NXPPushPolicies pushPolicies = new NXPPushPolicies();
		pushPolicies.setEnableAdPolicy(isAllEnable);
		
		return pushPolicies;
	}

	private NXPPushPolicies makeV2PushPolicies(boolean isEnablePush, boolean isEnableNightPush)
	{
		NXPPushPolicies policies = new NXPPushPolicies();
		if(NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea)
		{
			ToyLog.d("didAgreeAdPushTerms:" + isEnablePush + ", didAgreeNightPushTerms:" + isEnableNightPush);
			
			policies.setEnableAdPolicy(isEnablePush);
			policies.setEnableNightPolicy(isEnableNightPush);
		}
		else
		{
			policies.setEnableAdPolicy(true);
			policies.setEnableNightPolicy(true);
		}
		
		return policies;
	}
}
