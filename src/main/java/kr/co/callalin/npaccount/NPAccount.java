/*
 * Single entry point the game calls for service entry, sign-in, banners, promotions, push,
 * billing, web boards, logs and game-platform features. Most methods only hand their arguments to
 * the manager that owns the feature and pass its result on. Sign-in is the exception: enterToy
 * stores the service's settings and login types, login runs a provider and a sign-in request,
 * loginListener writes the shared session, and finishLogin saves it and checks terms before the
 * game hears the answer. Refused sign-ins leave their credentials in the session for recoverUser
 * and resolveAlreadyLoginedUser. Answers reach the game as NXToyResult objects whose requestTag
 * names the call.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.android.NXPDefaultApplicationConfig;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.preference.model.NXToyMaintenanceEnterToyResultInfo;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToyApplicationInfoUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.store.NexonStore;
import com.google.gson.Gson;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.Transaction;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.nxnet.NPNexonNet;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.auth.request.NXToyGetCountryRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNaverChannelRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPublicIPRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetCountryResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.npaccount.auth.result.NXToyBannerClickResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyInitDataResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.promotion.NPPromotionPrefCtl;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannersRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyGetInitDataRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyGetPromotionRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyBannersResult;
import kr.co.callalin.npaccount.promotion.result.NXToyPromotionResult;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLogoutRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserWithGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInWithGCIDRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnregisterServiceRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.services.NXPBanUserHandler;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.NXPAccountMenuDialog;
import kr.co.callalin.npaccount.sns.NXPSNSManager;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.NPDialogActivityManager;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The SDK's facade for the game: one instance per process, reached through getInstance. The
 * Activity may be null (callers hold it weakly).
 */
public class NPAccount {

	/**
	 * The game passes these as loginType, and login compares the value against NXToyLoginType
	 * values, so each must equal its counterpart there.
	 */
	public static final int LoginTypeGuest = 1;		// NXToyLoginType.LoginTypeGuest
	public static final int LoginTypeEmail = 2;		// NXToyLoginType.LoginTypeEmail
	public static final int LoginTypeNXCom = 3;		// NXToyLoginType.LoginTypeNXCom
	public static final int LoginTypeFaceBook = 6;	// NXToyLoginType.LoginTypeFaceBook
	public static final int LoginTypeGoogle = 8;		// NXToyLoginType.LoginTypeGoogle
	public static final int LoginTypeGameCenter = 9;	// NXToyLoginType.LoginTypeGameCenter

	/**
	 * Built by getInstance and cleared by the finalizer; a rebuilt instance starts with no login
	 * types, no kept maintenance answer and no activities.
	 */
	private static NPAccount instance;

	/**
	 * Its finalize() sets instance to null, so the next getInstance builds a new NPAccount instead
	 * of reusing this one.
	 */
	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			instance = null;
		}
	};

	/**
	 * Private, so getInstance is the only way to get an NPAccount.
	 */
	private NPAccount() {
	}

	/**
	 * Synchronized, so two threads calling first at once cannot build two instances. A null
	 * activity leaves the last kept one in place rather than clearing it.
	 */
	public static synchronized NPAccount getInstance(Activity activity) {
		if (instance == null) {
			instance = new NPAccount();
		}
		if (activity != null) {
			instance.hostActivity = new WeakReference<>(activity);
		}
		return instance;
	}

	/** The game's Activity, as the host last handed it in. */
	private WeakReference<Activity> hostActivity = new WeakReference<>(null);

	/**
	 * The host forwards the Intent its Activity was brought back with (a notification tapped, a
	 * link opened); it becomes that Activity's own, so getIntent() reads it from then on.
	 */
	public void onNewIntent(Intent intent) {
		// The weak reference is empty once the Activity was collected or if none was ever handed
		// in; then, as with a null intent, nothing changes.
		Activity activity = hostActivity.get();
		if (activity != null && intent != null) {
			activity.setIntent(intent);
		}
	}

	/**
	 * A non-empty service id replaces the session's, so the Bolt headers (svcID) carry it from
	 * then on; the service configured for the app stays the default.
	 */
	public static synchronized NPAccount getInstance(Activity activity, String serviceId) {
		// The id is written to the session before the instance exists, so this works on the very
		// first call; a null or empty id leaves the session's id as it was.
		if (NXStringUtil.isNotNull(serviceId)) {
			NXToySessionManager.getInstance().getSession().setServiceId(serviceId);
		}
		return getInstance(activity);
	}

	/** The login types the picker offers, as the last enter answer listed them. */
	private List<Integer> useMemberships = new ArrayList<>();
	/** The last enter answer that listed maintenance notices; it is answered again for a minute. */
	private NXToyMaintenanceEnterToyResultInfo maintenanceInfo;

	/**
	 * Enters the service: keeps its settings (and the login types of the picker), starts the store
	 * with its client id and, when the answer carries the terms of a signed-in account, checks them
	 * before the answer goes to the game. A banned account sees the ban dialog first.
	 */
	public void enterToy(final Activity activity, NPListener listener) {
		// Providers are set up first: saveService looks up the NXNet provider, and later logins
		// find theirs through the same manager.
		NXPProviderManager.getInstance().init(activity);
		// Every answer of this call goes through this wrapper rather than straight to the game,
		// whether replayed, failed, or passed after terms.
		final NPListener banHandler = new NXPBanUserHandler(activity, listener);
		// A kept maintenance answer is handed back without a request until its next sending time;
		// after that a real request goes out again.
		if (maintenanceInfo != null && System.currentTimeMillis() < maintenanceInfo.getNextSendingTime()) {
			banHandler.onResult(maintenanceInfo.getEnterToyResult());
			return;
		}
		NXToyRequestPostman.getInstance().postRequest(new NXToyEnterToyRequest(), new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				NXToyEnterResult.ResultSet resultSet = ((NXToyEnterResult) result).result;
				// Maintenance is read before the error code is checked, so a failed answer that
				// lists maintenance is kept and replayed too.
				boolean maintenance = resultSet.maintenance != null && !resultSet.maintenance.isEmpty();
				// Any answer without maintenance drops the kept one, so replay stops at the first
				// fresh answer that has none.
				maintenanceInfo = maintenance ? new NXToyMaintenanceEnterToyResultInfo(System.currentTimeMillis(), result) : null;
				// A failure, or a success without service data, goes on as it is, and nothing is
				// stored.
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode() || resultSet.service == null) {
					banHandler.onResult(result);
					return;
				}
				// Settings are stored before the answer reaches the game, so login's picker
				// already offers the new login types when the game hears this answer.
				saveService(resultSet.service);
				NXBoardManager.getInstance(activity).setOfferwall(resultSet.offerwall);
				NXLog.getInstance().setUserInfo();
				// A null terms list means there is nothing to agree to, so the answer goes on at
				// once.
				if (resultSet.termsAgree == null) {
					banHandler.onResult(result);
				} else {
					checkTerms(activity, resultSet.termsAgree, result, banHandler);
				}
			}
		});
	}

	private void saveService(NXToyService service) {
		// Null lists from the server keep what an earlier enter stored.
		if (service.useMemberships != null) {
			useMemberships = service.useMemberships;
		}
		// The provider registered for LoginTypeNXNet must be an NPNexonNet, or this cast throws.
		if (service.useMembershipsInfo != null) {
			((NPNexonNet) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXNet.getValue())).setNXNetInfo(service.useMembershipsInfo);
		}
		// The integer flags count as true only when exactly 1. A null or empty nxkATL becomes 0,
		// while a non-numeric one makes Integer.parseInt throw NumberFormatException out of this
		// callback.
		NXToyCommonPreferenceController.getInstance().setServiceInfo(service.clientId, service.title,
				service.termsApiVer, service.policyApiVer, NXStringUtil.isNull(service.nxkATL) ? 0 : Integer.parseInt(service.nxkATL),
				service.useGbKrpc == 1, service.useGbArena == 1, service.useTPA == 1, service.useToyBanDialog == 1);
		// The store starts on every successful enter, with the application context. Its outcome is
		// only logged, and the answer does not wait for it.
		NexonStore.initialize(service.clientId, NXPApplicationManager.getInstance().getApplicationContext(), new NexonStore.InitializeCallback() {
			@Override
			public void onInitialized(NexonStore.Error error) {
				ToyLog.d("NPAccount store initialized. error:" + error);
			}
		});
	}

	/**
	 * The answer goes on once the terms are checked; a failed or cancelled check goes instead,
	 * tagged as the answer.
	 */
	private void checkTerms(Activity activity, List<NXToyTerm> terms, final NXToyResult result, final NPListener listener) {
		NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(activity, terms, 1, new NPListener() {
			@Override
			public void onResult(NXToyResult termsResult) {
				// The terms result takes the caller's tag, so a failed check reads to the game as
				// a failed enter or login.
				termsResult.requestTag = result.requestTag;
				// On success the original answer object goes on, not the terms result, so its
				// service or login data stays intact.
				listener.onResult(termsResult.errorCode == NXToyErrorCode.SUCCESS.getCode() ? result : termsResult);
			}
		});
	}

	/**
	 * Type 0 (not logged in) shows the picker of the service's login types, which calls back here
	 * with the chosen type. A guest signs in with the device; any other type signs in with what its
	 * provider hands back (a Game Center player by its gcId), unless the provider signed in itself.
	 */
	public void login(final Activity activity, final int loginType, NPListener listener) {
		// The picker gets the game's listener directly, without the ban wrapper. Its list is empty
		// until enterToy has stored one in this process.
		if (loginType == NXToyLoginType.LoginTypeNotLogined.getValue()) {
			NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity, useMemberships);
			dialog.setResultListener(listener);
			dialog.showDialog(activity, NXPLoginSelectDialog.TAG);
			return;
		}
		// From here on, every outcome goes through the ban wrapper.
		final NPListener banHandler = new NXPBanUserHandler(activity, listener);
		if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
			// A guest sends no id and an empty password; when the current session is already a
			// guest, its npsn goes along as the master.
			signIn(activity, new NXPProviderAuthenticationInfo(loginType, null, new char[0]), guestNpsn(), banHandler);
			return;
		}
		NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
		// An unknown login type fails as INVALID_ARGS, with the same text as both error text and
		// detail.
		if (provider == null) {
			String message = "No sign-in provider for login type " + loginType;
			banHandler.onResult(new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), message, message));
			return;
		}
		provider.login(activity, new NPAuthListener() {
			@Override
			public void onResult(int resultCode, String resultDetail, Bundle resultData) {
				// A null bundle reads as empty, so every getString below then yields null.
				Bundle data = resultData == null ? Bundle.EMPTY : resultData;
				String toyResult = data.getString(NPAuthPlugin.KEY_TOY_RESULT);
				// A result JSON from the provider means it already ran the sign-in request; the
				// other branches read raw provider credentials instead.
				if (toyResult != null) {
					// The provider signed in itself, on its own copy of the session: a success
					// becomes the SDK's session.
					NXToyLoginResult loginResult = NXJsonUtil.fromObject(toyResult, NXToyLoginResult.class);
					// A dialog's own cancel result carries no tag; this is the login's answer.
					loginResult.requestTag = NXToyRequestTag.Login.getValue();
					// Only the email is taken from the provider's session; npsn, token and key
					// come from the login result through loginListener.
					NXToySession signedIn = NXJsonUtil.fromObject(data.getString(NPAuthPlugin.KEY_TOY_SESSION), NXToySession.class);
					if (loginResult.errorCode == NXToyErrorCode.SUCCESS.getCode() && signedIn != null) {
						// A success with a session goes through loginListener like any other
						// sign-in. A failure, or a success without session JSON, goes straight to
						// finishLogin.
						loginListener(activity, new NXPProviderAuthenticationInfo(loginType, null, new char[0], signedIn.getEmailId()), banHandler).onComplete(loginResult);
					} else {
						finishLogin(activity, loginResult, banHandler);
					}
				} else if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
					// A provider failure becomes the login answer: its code, with its detail used
					// as both text and detail.
					banHandler.onResult(new NXToyLoginResult(resultCode, resultDetail, resultDetail));
				} else if (loginType == NXToyLoginType.LoginTypeGameCenter.getValue()) {
					// The provider for this type must be an NPGoogleGame. Its gcId stands in for
					// the id, and the password is empty.
					signInWithGcId(activity, new NXPProviderAuthenticationInfo(loginType, ((NPGoogleGame) provider).getGcId(), new char[0]), banHandler);
				} else {
					// A missing token defaults to an empty string, so toCharArray always has a
					// string to work on.
					String token = data.getString(NPAuthPlugin.KEY_ACCESSTOKEN, "");
					signIn(activity, new NXPProviderAuthenticationInfo(loginType, data.getString(NPAuthPlugin.KEY_ID),
							token.toCharArray(), data.getString(NPAuthPlugin.KEY_EMAIL), data.getString(NPAuthPlugin.KEY_FB_BIZ_TOKEN)),
							guestNpsn(), banHandler);
				}
			}
		});
	}

	/** A guest's npsn is sent along, so the server can carry the guest over; "0" otherwise. */
	private String guestNpsn() {
		NXToySession session = NXToySessionManager.getInstance().getSession();
		// Example: a guest session with npsn 12345 gives "12345"; a session of any other type, or
		// a signed-out one, gives "0".
		return session.getType() == NXToyLoginType.LoginTypeGuest.getValue() ? String.valueOf(session.getNpsn()) : "0";
	}

	private void signIn(Activity activity, NXPProviderAuthenticationInfo authInfo, String master, NPListener listener) {
		NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
		// Both device UUIDs go with every sign-in. master is guestNpsn() for a normal login and
		// "0" when resolving a conflict.
		NXToySignInRequest request = new NXToySignInRequest(master, authInfo.getId(), authInfo.getPasswordChars(),
				preference.getUUID(), preference.getUUID2(), authInfo.getLoginType(),
				new NXToySignInRequestOptionalBody(activity, authInfo.getEmail(), authInfo.getFbBizToken()));
		NXToyRequestPostman.getInstance().postRequest(request, loginListener(activity, authInfo, listener));
	}

	/** A Game Center player signs in by its gcId; the answer goes on as the login's. */
	private void signInWithGcId(Activity activity, NXPProviderAuthenticationInfo authInfo, NPListener listener) {
		NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
		final NXToyRequestListener loginListener = loginListener(activity, authInfo, listener);
		NXToyRequestPostman.getInstance().postRequest(new NXToySignInWithGCIDRequest(guestNpsn(), authInfo.getId(), preference.getUUID(),
				preference.getUUID2(), authInfo.getLoginType(), new NXToySignInRequestOptionalBody(activity, null, null)), new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// The answer is re-read through JSON as NXToyLoginResult, whatever result class
				// this request answers, so loginListener's cast holds.
				NXToyLoginResult loginResult = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(result), NXToyLoginResult.class);
				// With the Login tag, the game cannot tell this answer from any other sign-in.
				loginResult.requestTag = NXToyRequestTag.Login.getValue();
				loginListener.onComplete(loginResult);
			}
		});
	}

	/**
	 * A signed-in account becomes the session; a withdrawn or conflicting one keeps its credentials
	 * as the session's pending info, for recoverUser or resolveAlreadyLoginedUser.
	 */
	private NXToyRequestListener loginListener(final Activity activity, final NXPProviderAuthenticationInfo authInfo, final NPListener listener) {
		return new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// Every request whose answer reaches here must answer NXToyLoginResult, or the
				// cast throws.
				NXToyLoginResult loginResult = (NXToyLoginResult) result;
				NXToySession session = NXToySessionManager.getInstance().getSession();
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					// The session takes the server's npsn, token and key together with the
					// provider's type and email, and the pending refused sign-in is dropped.
					session.setNpsn(loginResult.result.npSN);
					session.setNPToken(loginResult.result.npToken);
					session.setUMKey(loginResult.result.umKey);
					session.setType(authInfo.getLoginType());
					session.setEmailId(authInfo.getEmail());
					session.setPendingAuthInfo(null);
				} else if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()
						|| result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
					// Only these two refusals keep the credentials, along with how long withdrawal
					// lasts. Any other failure leaves an earlier pending sign-in as it was.
					authInfo.setWithdrawExpiresIn(loginResult.result.withdrawExpiresIn);
					session.setPendingAuthInfo(authInfo);
				}
				// Every answer, success or not, ends in finishLogin.
				finishLogin(activity, loginResult, listener);
			}
		};
	}

	private void finishLogin(Activity activity, NXToyLoginResult result, NPListener listener) {
		// A failure goes on unchanged: nothing is saved and no terms are checked.
		if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
			listener.onResult(result);
			return;
		}
		// The session is saved before the terms check; a refused check clears it and saves it
		// again below.
		NXToySessionManager.getInstance().saveSession();
		NXLog.getInstance().setUserInfo();
		checkTerms(activity, result.result.termsAgree, result, new NPListener() {
			@Override
			public void onResult(NXToyResult termsResult) {
				// Without the terms the player is not signed in.
				if (termsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					clearSession();
				}
				listener.onResult(termsResult);
			}
		});
	}

	/** Signs out on the server, then here whatever it answered: providers, session and log user. */
	public void logout(final NPListener listener) {
		NXToyRequestPostman.getInstance().postRequest(new NXToyLogoutRequest(), new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// The session is cleared before the listener runs, so getLoginType already reads 0
				// inside it.
				clearSession();
				listener.onResult(result);
			}
		});
	}

	private void clearSession() {
		// Providers are disconnected with the application context, so clearing works without an
		// Activity.
		NXPSNSManager.getInstance().disconnectAll(NXPApplicationManager.getInstance().getApplicationContext());
		NXToySession session = NXToySessionManager.getInstance().getSession();
		session.setNpsn(0L);
		session.setNPToken(null);
		session.setUMKey(null);
		// Type 0 is what getLoginType reports and what makes guestNpsn send "0". The service id
		// and any pending refused sign-in are left as they are.
		session.setType(NXToyLoginType.LoginTypeNotLogined.getValue());
		session.setEmailId(null);
		session.setAccountId(null);
		session.setLoginTermsList(null);
		NXToySessionManager.getInstance().saveSession();
		NXLog.getInstance().clearUserInfo();
	}

	/** Withdraws the account; once the server took it, this device is signed out. */
	public void unregisterService(final NPListener listener) {
		NXToyRequestPostman.getInstance().postRequest(new NXToyUnregisterServiceRequest(), new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// Tagged before the check, so success and failure both read as UnregisterService.
				result.requestTag = NXToyRequestTag.UnregisterService.getValue();
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					clearSession();
				}
				listener.onResult(result);
			}
		});
	}

	/** Takes back the withdrawn account whose sign-in was refused (a Game Center one by its gcId), and signs in with it. */
	public void recoverUser(Activity activity, NPListener listener) {
		// A null here means the listener was already told, and nothing is sent.
		NXPProviderAuthenticationInfo authInfo = pendingAuthInfo(listener);
		if (authInfo != null) {
			NXToySignInRequestOptionalBody body = new NXToySignInRequestOptionalBody(activity, authInfo.getEmail(), authInfo.getFbBizToken());
			// A Game Center sign-in is recovered by gcId without a password; every other type
			// resends its id and password.
			NXToyRequest request = authInfo.getLoginType() == NXToyLoginType.LoginTypeGameCenter.getValue()
					? new NXToyRecoverUserWithGcidRequest(authInfo.getId(), authInfo.getLoginType(), body)
					: new NXToyRecoverUserRequest(authInfo.getId(), authInfo.getPasswordChars(), authInfo.getLoginType(), body);
			// Through loginListener, a recovery that succeeds becomes the session and clears the
			// pending info; one refused again with either code keeps it.
			NXToyRequestPostman.getInstance().postRequest(request, loginListener(activity, authInfo, new NXPBanUserHandler(activity, listener)));
		}
	}

	/**
	 * The account signed in to is already in use by another npsn: signs in to that account as it
	 * is, without carrying the current guest over.
	 */
	public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
		NXPProviderAuthenticationInfo authInfo = pendingAuthInfo(listener);
		if (authInfo != null) {
			// The same pending credentials are sent again, with the ban wrapper around the game's
			// listener.
			signIn(activity, authInfo, "0", new NXPBanUserHandler(activity, listener));
		}
	}

	/** The pending sign-in, or null after telling the listener there is none. */
	private NXPProviderAuthenticationInfo pendingAuthInfo(NPListener listener) {
		NXPProviderAuthenticationInfo authInfo = NXToySessionManager.getInstance().getSession().getPendingAuthInfo();
		// Nothing is pending before any refused sign-in, or after a successful one.
		if (authInfo == null) {
			String message = "No refused sign-in to continue.";
			listener.onResult(new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), message, message));
		}
		return authInfo;
	}

	/** The session's account as the server knows it. */
	public void getUserInfo(final NPListener listener) {
		post(new NXToyGetUserInfoRequest(), listener);
	}

	/** True for the codes after which the session can no longer be used and the game must log in again. */
	public boolean isAuthCrashError(int errorCode) {
		// The int is turned into NXToyErrorCode first; every code not listed, SUCCESS included,
		// gives false.
		switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
			case TOYSERVER_AUTH_NOT_VALID:
			case TOYSERVER_TOKEN_EXPIRED:
			case AUTH_BANNED_USER:
			case WITHDRAWAL_PROCESSING_BY_THE_USER:
				return true;
			default:
				return false;
		}
	}

	/** The form hosts that pass their listener call; the results go where the 4-argument form sends them. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
		onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Hands the result to the callback registered for its request code and to the store, which
	 * finishes a Google Play purchase flow with it.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Every result goes to both receivers, the callback registered for the code first and the
		// store after it.
		NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
		NexonStore.handleActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// The activity is not used; permission results go to NXRuntimePermissionManager, which
		// answers requestPermissions.
		NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** The promotion banners of a group, less those the user chose not to see today. */
	public void showBanner(Activity activity, int groupCode, NPBannerListener listener) {
		// Defaults to honouring the user's hide-for-today choice.
		showBanner(activity, groupCode, true, listener);
	}

	/** onFailed hears a failed fetch; without useDontShowToday, today's hidden banners show again. */
	private void showBanner(final Activity activity, int groupCode, final boolean useDontShowToday, final NPBannerListener listener) {
		getBanners(groupCode, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					listener.onFailed(result);
					return;
				}
				NXBannerManager manager = NXBannerManager.getInstance(activity);
				// A success must be an NXToyBannersResult; its banner list goes to the manager as
				// it is.
				List<NXToyBanner> banners = ((NXToyBannersResult) result).result.banners;
				// The loop test includes !useDontShowToday, so with it true the loop never runs.
				// Otherwise each banner's sn gets an empty not-show date before showing.
				for (int i = 0; !useDontShowToday && i < banners.size(); i++) {
					manager.setNotShowDateForBanner(banners.get(i).sn, "");
				}
				manager.showBanner(activity, banners, listener);
			}
		});
	}

	/** Answers an NXToyBannersResult (tag GetBanners). */
	public void getBanners(int groupCode, NPListener listener) {
		post(new NXToyGetBannersRequest(groupCode), listener);
	}

	public void showToday(Activity activity, int groupCode) {
		// With no listener, the failure and close reports are dropped by report's null check.
		showToday(activity, groupCode, true, null);
	}

	/** The listener, if any, hears a failed fetch, then BannerClick (with landInfo) or BannerClosed. */
	public void showToday(Activity activity, int groupCode, boolean useDontShowToday, final NPListener listener) {
		showBanner(activity, groupCode, useDontShowToday, new NPBannerListener() {
			@Override
			public void onFailed(NXToyResult result) {
				report(listener, result);
			}

			@Override
			public void onDismissBanner() {
				// A close is reported as SUCCESS with tag BannerClosed and empty text and detail.
				report(listener, new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.BannerClosed.getValue()));
			}

			@Override
			public void onBannerClick(Activity clicked, String landInfo) {
				// The clicked Activity is not used; only the landing info goes on.
				NXToyBannerClickResult result = new NXToyBannerClickResult();
				result.requestTag = NXToyRequestTag.BannerClick.getValue();
				result.result.landInfo = landInfo;
				report(listener, result);
			}
		});
	}

	/** The ending banner of the service's init data (a blank one when it has none). */
	public void showEndingBanner(final Activity activity, final NPEndingBannerListener listener) {
		post(new NXToyGetInitDataRequest(), new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					// A failed fetch is retagged, so the game sees GetEndingBanner rather than the
					// init-data request's tag.
					result.requestTag = NXToyRequestTag.GetEndingBanner.getValue();
					listener.onFailed(result);
				} else {
					// The banner info goes to the manager as a JSON string, and Gson writes "null"
					// when there is none.
					String endBanner = new Gson().toJson(((NXToyInitDataResult) result).result.endBannerInfo);
					NXBannerManager.getInstance(activity).showEndingBanner(activity, endBanner, listener);
				}
			}
		});
	}

	public void getPromotion(Activity activity, String placementId, NPListener listener) {
		// Always asks the server.
		getPromotion(activity, placementId, false, listener);
	}

	/**
	 * Answers an NXToyPromotionResult (tag GetPromotion). Each one fetched is kept; with
	 * enableCache the kept one answers, if there is one, without asking the server.
	 */
	public void getPromotion(Activity activity, final String placementId, boolean enableCache, final NPListener listener) {
		final NPPromotionPrefCtl promotionPref = NPPromotionPrefCtl.getInstance(activity);
		String kept = promotionPref.getPromotion(placementId);
		if (enableCache && NXStringUtil.isNotNull(kept)) {
			// The kept string is what a successful fetch stored, parsed back; no request is sent.
			listener.onResult(NXJsonUtil.fromObject(kept, NXToyPromotionResult.class));
			return;
		}
		post(new NXToyGetPromotionRequest(placementId), new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					// Only successes are kept, as result.toString(); a failure leaves the earlier
					// kept promotion in place.
					promotionPref.setPromotion(placementId, result.toString());
				}
				listener.onResult(result);
			}
		});
	}

	/** Fetches the placement's promotion and shows its page; the listener hears the close (tag ShowPromotion). */
	public void showPromotion(final Activity activity, String placementId, final boolean enableFullscreen, final NPListener listener) {
		// The cache is bypassed so the page is always current, but the fetch still refreshes the
		// kept copy.
		getPromotion(activity, placementId, false, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					// A failed fetch is retagged ShowPromotion, the same tag the close carries.
					result.requestTag = NXToyRequestTag.ShowPromotion.getValue();
					listener.onResult(result);
					return;
				}
				NXToyPromotionResult.ResultSet promotion = ((NXToyPromotionResult) result).result;
				// The page opens at the promotion's URL with its title, and enableFullscreen
				// decides full screen.
				NXPWebInfo webInfo = new NXPWebInfo(promotion.url);
				webInfo.setTitle(promotion.title);
				webInfo.setFullScreen(enableFullscreen);
				NXBoardManager.getInstance(activity).showWeb(activity, webInfo, new NPCloseListener() {
					@Override
					public void onClose(NXToyCloseResult closeResult) {
						closeResult.requestTag = NXToyRequestTag.ShowPromotion.getValue();
						listener.onResult(closeResult);
					}
				});
			}
		});
	}

	public void showPlate(Activity activity, int group, Map<String, Object> params, NPPlateListener listener) {
		NXToyPlateManager.getInstance().showPlate(activity, group, params, listener);
	}

	/** Gets (or reuses) this device's push token for the sender id, then registers it with the push server. */
	public void gcmInit(final Activity activity, String senderId) {
		final NPFcmUtil fcmUtil = new NPFcmUtil();
		fcmUtil.initializeFCM(activity, new NPGCMListener() {
			@Override
			public void onResult(int errorCode) {
				// The token is read even when initialization failed, but it is registered only
				// after success with a non-empty token.
				String token = fcmUtil.getRegistrationToken(activity);
				if (errorCode == NXToyErrorCode.SUCCESS.getCode() && NXStringUtil.isNotNull(token)) {
					// No listener is passed, so the game hears nothing of the registration.
					NXPPush.registerToken(activity, token, null);
				}
			}
		}, false, senderId);
	}

	public void cancelLocalPush(Activity activity, int notificationId) {
		// The single id is wrapped in an array for NPNotification.cancel.
		NPNotification.cancel(activity, new int[]{notificationId});
	}

	public void cancelAllLocalPush(Activity activity) {
		NPNotification.cancelAll(activity);
	}

	private static void post(NXToyRequest request, final NPListener listener) {
		// The result passes through unchanged, keeping the tag its request gave it.
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				listener.onResult(result);
			}
		});
	}

	private static void report(NPListener listener, NXToyResult result) {
		// Lets callers pass a null listener, in which case results are dropped.
		if (listener != null) {
			listener.onResult(result);
		}
	}

	/**
	 * The signed-in account's NXToyLoginType value; LoginTypeNotLogined (0) before a login.
	 */
	public int getLoginType() {
		return NXToySessionManager.getInstance().getSession().getType();
	}

	/** The service's settings as the platform keeps them (NXToyServiceInfoResult, tag GetSvcInfo). */
	public void getServiceInfo(final NPListener listener) {
		post(new NXToyGetSvcInfoRequest(), listener);
	}

	/**
	 * Opens the member site's withdrawal page for the signed-in Nexon.com account, which the
	 * platform first encrypts for it (appcrypt); a failure there goes to the listener.
	 */
	public void unregisterNexonMembership(final Activity activity, final NPListener listener) {
		// Providers are set up first so the NXCom provider can be looked up, and it must be an
		// NPNexonCom.
		NXPProviderManager.getInstance().init(activity);
		final NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
		nexonCom.prepareNexonAuth(activity, NXToySessionManager.getInstance().getSession(), new NPAuthListener() {
			@Override
			public void onResult(int errorCode, String errorMessage, Bundle resultData) {
				// The result JSON is parsed before the code is checked, so resultData must be
				// present on failure too. On success its encrypt value opens the page.
				NXToyNXKEncryptResult result = NXJsonUtil.fromObject(resultData.getString(NPNexonCom.KEY_TOY_RESULT), NXToyNXKEncryptResult.class);
				if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					nexonCom.unregisterNexonMembership(activity, result.result.encrypt, listener);
				} else if (listener != null) {
					// With a null listener a failure is dropped, while a success still opens the
					// page.
					result.requestTag = NXToyRequestTag.UnregisterNexonMembership.getValue();
					listener.onResult(result);
				}
			}
		});
	}

	public NXLocale.LOCALE getLocale() {
		return NXToyLocaleManager.getInstance().getLocale();
	}

	public NXLocale.COUNTRY getCountry() {
		return NXToyLocaleManager.getInstance().getCountry();
	}

	public void showAccountMenu(Activity activity, NPListener listener) {
		showAccountMenuDialog(activity, NXToyRequestTag.ShowAccountMenu, listener);
	}

	/** Issues a migration code for this account and shows it, to be entered on another device. */
	public void showDataBackup(Activity activity, NPListener listener) {
		showAccountMenuDialog(activity, NXToyRequestTag.ShowDataBackup, listener);
	}

	/** Asks for a migration code made on another device and moves its account here. */
	public void showDataRestore(Activity activity, NPListener listener) {
		showAccountMenuDialog(activity, NXToyRequestTag.ShowDataRestore, listener);
	}

	private void showAccountMenuDialog(Activity activity, NXToyRequestTag startTag, NPListener listener) {
		// One dialog class serves the account menu, backup and restore, and the tag picks its
		// first page.
		NXPAccountMenuDialog dialog = NXPAccountMenuDialog.newInstance(activity, startTag.getValue());
		dialog.setResultListener(listener);
		dialog.showDialog(activity, NXPAccountMenuDialog.TAG);
	}

	public void getNexonSN(Activity activity, NPListener listener) {
		// Uses the default title and description, with in-app TPA on.
		getNexonSN(activity, null, null, true, listener);
	}

	public void getNexonSN(Activity activity, boolean useInAppTpa, NPListener listener) {
		getNexonSN(activity, null, null, useInAppTpa, listener);
	}

	/**
	 * The player picks an account in NPGetNexonSNDialog; its Nexon SN, or the failure, comes tagged
	 * GetNexonSN. A null title or description shows the default text.
	 */
	public void getNexonSN(Activity activity, String title, String description, boolean useInAppTpa, final NPListener listener) {
		// The dialog gets the current login type from the session.
		NPGetNexonSNDialog dialog = NPGetNexonSNDialog.newInstance(activity, title, description, useInAppTpa, getLoginType());
		dialog.setResultListener(new NPGetNexonSNDialog.NXPGetNexonSNListener() {
			@Override
			public void onSuccess(NXToyNexonSNResult result, NXPProviderAuthenticationInfo providerAuthenticationInfo) {
				result.requestTag = NXToyRequestTag.GetNexonSN.getValue();
				listener.onResult(result);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				// A failure is reported as an NXToyResult, with the message as both text and
				// detail.
				listener.onResult(new NXToyResult(errorCode, errorMessage, errorMessage, NXToyRequestTag.GetNexonSN.getValue()));
			}
		});
		dialog.showDialog(activity, NPGetNexonSNDialog.TAG);
	}

	public void getNexonSNByNaverChannel(Activity activity, NPListener listener) {
		post(new NXToyGetNexonSNByNaverChannelRequest(), listener);
	}

	public void showTermsOfAgree(Activity activity, NPListener listener) {
		NXPTermsManager.getInstance().showTermsOfAgree(activity, listener);
	}

	/** The Page server's list of a service's terms; the session's service when none is given. */
	public void showTermsList(Activity activity, String serviceId) {
		NXPWebInfo webInfo = new NXPWebInfo();
		// Example: a Page server URL B and service id 123 give B/term/list/123; a null or empty id
		// takes the session's service id.
		webInfo.setUrl(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl()
				+ "/term/list/" + (NXStringUtil.isNull(serviceId) ? NXToySessionManager.getInstance().getSession().getServiceId() : serviceId));
		// The board manager gets the application context, and no close listener is passed.
		NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, webInfo, null);
	}

	public String getServiceKey() {
		return NXPApplicationConfigManager.getInstance().getServiceKey();
	}

	/**
	 * Replaces the manifest's service key, and the service, client and game ids it holds, from now
	 * on and over restarts. False, changing nothing, for a key that is not ServiceID.ClientID.GameID[...].
	 */
	public boolean setServiceKey(final String serviceKey) {
		final String serviceId;
		final String clientId;
		final String gameId;
		try {
			// Each part is read from the key. A RuntimeException from any read returns false
			// before anything changes, so all three ids are set or none.
			serviceId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, NXToyApplicationInfoUtil.INDEX_OF_SERVICE_ID);
			clientId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, NXToyApplicationInfoUtil.INDEX_OF_CLIENT_ID);
			gameId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, NXToyApplicationInfoUtil.INDEX_OF_GAME_ID);
		} catch (RuntimeException e) {
			return false;
		}
		// The config's four key getters answer the new values, and everything else comes from the
		// default config.
		NXPApplicationConfigManager.getInstance().setApplicationConfig(new NXPDefaultApplicationConfig(NXPApplicationManager.getInstance()) {
			@Override
			public String getServiceKey() {
				return serviceKey;
			}

			@Override
			public String getServiceId() {
				return serviceId;
			}

			@Override
			public String getClientId() {
				return clientId;
			}

			@Override
			public String getGameId() {
				return gameId;
			}
		});
		// The session's service id follows, as getInstance(activity, serviceId) would set it.
		NXToySessionManager.getInstance().getSession().setServiceId(serviceId);
		return true;
	}

	public void getPublicIP(NPListener listener) {
		post(new NXToyGetPublicIPRequest(), listener);
	}

	public void getCountryFromServer(NPListener listener) {
		post(new NXToyGetCountryRequest(), listener);
	}

	/** Asks the server where the device is and makes that the user's country. */
	public void loadLocatedCountry(final NPListener listener) {
		NXToyRequestPostman.getInstance().postRequest(new NXToyGetCountryRequest(), new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// Only a success stores the country, but the tag is LoadLocatedCountry either way.
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					NXToyCommonPreferenceController.getInstance().setCountry(((NXToyGetCountryResult) result).result.country);
				}
				result.requestTag = NXToyRequestTag.LoadLocatedCountry.getValue();
				listener.onResult(result);
			}
		});
	}

	public String getCountryLetterCode() {
		return getCountry().getCountryCode();
	}

	public String getLocaleLetterCode() {
		return getLocale().getLocaleCode();
	}

	public void setCountry(NXLocale.COUNTRY country) {
		NXToyLocaleManager.getInstance().setCountry(country);
	}

	public void setLocale(NXLocale.LOCALE locale) {
		NXToyLocaleManager.getInstance().setLocale(locale);
	}

	/**
	 * Asks for the permissions of info (explained in an alert first); the outcome comes once the
	 * Activity's onRequestPermissionsResult is handed to onRequestPermissionsResult.
	 */
	public void requestPermissions(Activity activity, NXPRequestPermissionInfo info, int requestCode, final NPRuntimePermissionListener listener) {
		// Adapts the internal listener type to the game's, and the arguments pass through
		// unchanged.
		NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, info, requestCode, new NXRuntimePermissionListener() {
			@Override
			public void onResult(int requestCode, String[] permissions, int[] grantResults) {
				listener.onResult(requestCode, permissions, grantResults);
			}
		});
	}

	public NPOptions getOptions() {
		return NPOptionManager.getInstance().getOptions();
	}

	public void setOptions(NPOptions options) {
		NPOptionManager.getInstance().setOptions(options);
	}

	public void setupSecondPassword(Activity activity, NPListener listener) {
		NXPSecondPasswordManager.getInstance().setupSecondPassword(activity, listener);
	}

	public void verifySecondPassword(Activity activity, NPListener listener) {
		NXPSecondPasswordManager.getInstance().verifySecondPassword(activity, listener);
	}

	/**
	 * The SNS calls pass straight to NXPSNSManager, and snsType picks the network.
	 */
	public void snsConnect(Activity activity, int snsType, NPListener listener) {
		NXPSNSManager.getInstance().connectToNpsn(activity, snsType, listener);
	}

	public void snsDisconnect(Activity activity, int snsType, NPListener listener) {
		NXPSNSManager.getInstance().disconnectFromNpsn(activity, snsType, listener);
	}

	public void getSnsUserInfo(int snsType, Activity activity, NPListener listener) {
		NXPSNSManager.getInstance().getUserInfo(snsType, activity, listener);
	}

	public void getSnsTokenList(Activity activity, NPListener listener) {
		NXPSNSManager.getInstance().getTokenList(activity, listener);
	}

	public void getSnsConnectionStatus(Activity activity, NPListener listener) {
		NXPSNSManager.getInstance().queryAllConnectionStatus(activity, listener);
	}

	/** Called without a Context: the application's serves the friend list and NPSN requests. */
	public void getFriends(int snsType, int start, String filterType, NPListener listener) {
		NXPSNSManager.getInstance().getFriends(NXPApplicationManager.getInstance().getApplicationContext(), snsType, start, filterType, listener);
	}

	public void fbShare(Activity activity, String title, String description, String contentUrl, String imageUrl, NPListener listener) {
		NXPSNSManager.getInstance().fbShare(activity, title, description, contentUrl, imageUrl, listener);
	}

	/**
	 * Event and purchase logs go to NXPSNSManager and return nothing to the game.
	 */
	public void fbLogPurchase(double purchaseAmount, String currency, String parameters) {
		NXPSNSManager.getInstance().fbLogPurchase(purchaseAmount, currency, parameters);
	}

	public void fbLogEvent(String eventName) {
		NXPSNSManager.getInstance().fbLogEvent(eventName);
	}

	public void fbLogEvent(String eventName, double valueToSum) {
		NXPSNSManager.getInstance().fbLogEvent(eventName, valueToSum);
	}

	public void fbLogEvent(String eventName, String parameters) {
		NXPSNSManager.getInstance().fbLogEvent(eventName, parameters);
	}

	public void fbLogEvent(String eventName, double valueToSum, String parameters) {
		NXPSNSManager.getInstance().fbLogEvent(eventName, valueToSum, parameters);
	}

	public void fbFetchDeferredAppLink(Activity activity, NPListener listener) {
		NXPSNSManager.getInstance().fbFetchDeferredAppLink(activity, listener);
	}

	public void fbActivateApp(Application application) {
		NXPSNSManager.getInstance().fbActivateApp(application);
	}

	/** The share picker, in its own dialog Activity; it reports nothing back to the caller. */
	public void commonShare(Activity activity, String title, String content, String url) {
		NPDialogActivityManager.getInstance().showDialog(activity, NPShareDialog.newInstance(activity, title, content, url), NPShareDialog.TAG);
	}

	public void showPushNSmsSetting(Activity activity, NPListener listener) {
		NXPPolicyManager.getInstance().showPushNSmsSetting(activity, listener);
	}

	public void showPushMenu(Activity activity, NPListener listener) {
		NXPPolicyManager.getInstance().showPolicySettings(activity, listener);
	}

	public void getSmsEnabled(Activity activity, NPListener listener) {
		NXPPolicyManager.getInstance().getSmsEnabled(activity, listener);
	}

	public void getPushPolicy(NPListener listener) {
		// The push policy calls use the application context, so they need no Activity.
		NXPPolicyManager.getInstance().getPushPolicy(NXPApplicationManager.getInstance().getApplicationContext(), listener);
	}

	public void setPushPolicy(NXPPushPolicies policies, NPListener listener) {
		NXPPolicyManager.getInstance().setPushPolicy(NXPApplicationManager.getInstance().getApplicationContext(), policies, listener);
	}

	/** Push service version 1: the single agreement status. */
	public void setPushAgreement(int agreeStatus, NPListener listener) {
		// Same manager call as setPushPolicy, with one agreement status instead of a policies
		// object.
		NXPPolicyManager.getInstance().setPushPolicy(NXPApplicationManager.getInstance().getApplicationContext(), agreeStatus, listener);
	}

	public void showSettlementFund(Activity activity, String itemName, String itemPrice, NPListener listener) {
		// Without an item code, null is passed.
		NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, null, listener);
	}

	public void showSettlementFund(Activity activity, String itemName, String itemPrice, String itemCode, NPListener listener) {
		NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, itemCode, listener);
	}

	public boolean sendFunnel(String funnelName, String funnelInfo) {
		return NXLog.getInstance().sendFunnel(funnelName, funnelInfo);
	}

	public boolean sendFunnel(String funnelName) {
		// A funnel without info sends null info.
		return NXLog.getInstance().sendFunnel(funnelName, null);
	}

	public boolean sendNXLog(String type, String logData) {
		return NXLog.getInstance().sendNXLog(type, logData);
	}

	public boolean sendStageLog(int stageCode, String comment) {
		// These enqueue calls return what NXLog answers for queuing the log.
		return NXLog.getInstance().enqueueStageLog(stageCode, comment);
	}

	public boolean sendErrorLog(int errorCode, String comment) {
		return NXLog.getInstance().enqueueErrorLog(errorCode, comment);
	}

	public boolean sendLog(String type, String logData) {
		return NXLog.getInstance().enqueueLog(type, logData);
	}

	public boolean sendOnlyOnceLog(String type, String logData) {
		return NXLog.getInstance().enqueueLogOnlyOnce(type, logData);
	}

	public void setNexonAnalyticsUserInfo(String accountNo, String sessionId) {
		NXLog.getInstance().setUserInfo(accountNo, sessionId);
	}

	public boolean setNexonAnalyticsUserExtraInfo(String key, String value) {
		return NXLog.getInstance().setUserExtraInfo(key, value);
	}

	public boolean setNexonAnalyticsDevLogLevel(int level) {
		return NXLog.getInstance().setNexonAnalyticsDevLogLevel(level);
	}

	public boolean sendDevLog(int logLevel, String logValue) {
		return NXLog.getInstance().sendDevLog(logLevel, logValue);
	}

	/** The extra info is a JSON object; anything else is not sent. */
	public boolean sendSystemInfoLog(String extraInfo) {
		return NXLog.getInstance().enqueueSystemInfoLog(NXJsonUtil.fromJsonString(extraInfo));
	}

	/** Reads and caches the advertising id; the result's map carries it under "advertisingId". */
	public void getAdvertisingId(final NPListener listener) {
		NXAdsUtil.getAdvertisingIdAfterCaching(NXPApplicationManager.getInstance().getApplicationContext(), new NPListener() {
			@Override
			public void onResult(NXToyResult cached) {
				// The map result copies the code, text and detail of the caching result.
				NXToyMapResult result = new NXToyMapResult(cached.errorCode, cached.errorText, cached.errorDetail);
				result.requestTag = NXToyRequestTag.GetAdvertisingId.getValue();
				// The id is read back from the preferences even on failure, so an id cached by an
				// earlier call can arrive with an UNSUPPORTED code.
				result.result.put("advertisingId", NXToyCommonPreferenceController.getInstance().getAdvertisingId());
				listener.onResult(result);
			}
		});
	}

	/** The store knows the player by the signed-in npsn. */
	private static String billingUserId() {
		// Example: npsn 12345 gives "12345"; when signed out, clearSession left 0, so this gives
		// "0".
		return String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());
	}

	private static NXToyBillingResult invalidBillingParameter(NXToyRequestTag tag) {
		// Every null-argument failure carries BillingParameterInvalidError with the call's own
		// tag.
		return new NXToyBillingResult(com.callalin.platform.store.billing.Error.createError(Constants.ErrorCode.BillingParameterInvalidError), tag);
	}

	public void billingRequestProducts(List<String> productIds, final NPListener listener) {
		// A null list is refused before the store is asked, while an empty list goes through.
		if (productIds == null) {
			listener.onResult(invalidBillingParameter(NXToyRequestTag.BillingRequestProducts));
			return;
		}
		Billing.requestProducts(productIds, new Billing.RequestProductsCallback() {
			@Override
			public void onRequestProductsCompleted(List<Product> products, com.callalin.platform.store.billing.Error error) {
				NXToyBillingResult result = new NXToyBillingResult(error, NXToyRequestTag.BillingRequestProducts);
				// Products are attached even when the store reported an error.
				result.result.products = products;
				listener.onResult(result);
			}
		});
	}

	public void billingPayment(NXPPaymentInfo paymentInfo, Activity activity, final NPListener listener) {
		if (paymentInfo == null) {
			listener.onResult(invalidBillingParameter(NXToyRequestTag.BillingPayment));
			return;
		}
		// The npsn is read at the moment of payment, so a payment started while signed out carries
		// "0".
		Billing.requestPayment(paymentInfo.createPaymentInfo(billingUserId()), activity, new Billing.RequestPaymentCallback() {
			@Override
			public void onRequestPaymentCompleted(Transaction transaction) {
				listener.onResult(new NXToyBillingResult(transaction, NXToyRequestTag.BillingPayment));
			}
		});
	}

	public void billingFinish(String stampToken, final NPListener listener) {
		// The stamp token goes to the store unchecked, and the finished transaction comes back
		// tagged BillingFinish.
		Billing.finish(stampToken, new Billing.FinishCallback() {
			@Override
			public void onFinished(Transaction transaction) {
				listener.onResult(new NXToyBillingResult(transaction, NXToyRequestTag.BillingFinish));
			}
		});
	}

	/** The restored deliveries come as result.transactions, each with its own error. */
	public void billingRestore(NXPRestoreInfo restoreInfo, boolean showProgress, Activity activity, final NPListener listener) {
		if (restoreInfo == null) {
			listener.onResult(invalidBillingParameter(NXToyRequestTag.BillingRestore));
			return;
		}
		Billing.restore(activity, restoreInfo.createRestoreInfo(billingUserId()), showProgress, new Billing.RestoreCallback() {
			@Override
			public void onRestored(List<Transaction> transactions) {
				// The result is built with no store error, and each transaction's own error
				// travels in its converted model.
				NXToyBillingResult result = new NXToyBillingResult((NexonStore.Error) null, NXToyRequestTag.BillingRestore);
				result.result.transactions = new ArrayList<>();
				for (Transaction transaction : transactions) {
					result.result.transactions.add(NXToyBillingResult.toModel(transaction));
				}
				listener.onResult(result);
			}
		});
	}

	/** The Activity the game platform was connected on; logoutGamePlatform is called without one. */
	private WeakReference<Activity> gamePlatformActivity = new WeakReference<>(null);

	public void connectGamePlatform(Activity activity, NPListener listener) {
		// Kept weakly for logoutGamePlatform, and a later connect replaces it.
		gamePlatformActivity = new WeakReference<>(activity);
		NXPGameCenterManager.getInstance().connect(activity, listener);
	}

	public void disconnectGamePlatform(Activity activity, NPListener listener) {
		// The activity is not used.
		NXPGameCenterManager.getInstance().disconnect(listener);
	}

	public void logoutGamePlatform(NPListener listener) {
		// Gets null if the platform was never connected in this process or that Activity was
		// collected.
		NXPGameCenterManager.getInstance().logout(gamePlatformActivity.get(), listener);
	}

	public boolean isEnableGamePlatform() {
		return NXPGameCenterManager.getInstance().isConnected();
	}

	public void showAchievement(Activity activity, NPListener listener) {
		// The game-platform calls pass straight to NXPGameCenterManager; the Immediate forms also
		// pass a listener.
		NXPGameCenterManager.getInstance().showAchievement(activity, listener);
	}

	public void unlockAchievement(Activity activity, String achievementId) {
		NXPGameCenterManager.getInstance().unlockAchievement(activity, achievementId);
	}

	public void unlockAchievementImmediate(Activity activity, String achievementId, NPListener listener) {
		NXPGameCenterManager.getInstance().unlockAchievementImmediate(activity, achievementId, listener);
	}

	public void incrementAchievement(Activity activity, String achievementId, int increment) {
		NXPGameCenterManager.getInstance().incrementAchievement(activity, achievementId, increment);
	}

	public void incrementAchievementImmediate(Activity activity, String achievementId, int increment, NPListener listener) {
		NXPGameCenterManager.getInstance().incrementAchievementImmediate(activity, achievementId, increment, listener);
	}

	public void setStepsAchievement(Activity activity, String achievementId, int steps) {
		NXPGameCenterManager.getInstance().setStepsAchievement(activity, achievementId, steps);
	}

	public void setStepsAchievementImmediate(Activity activity, String achievementId, int steps, NPListener listener) {
		NXPGameCenterManager.getInstance().setStepsAchievementImmediate(activity, achievementId, steps, listener);
	}

	public void loadAchievementData(Activity activity, boolean forceReload, NPListener listener) {
		NXPGameCenterManager.getInstance().loadAchievementData(activity, forceReload, listener);
	}

	public void showAllLeaderBoard(Activity activity, NPListener listener) {
		NXPGameCenterManager.getInstance().showAllLeaderBoard(activity, listener);
	}

	public void showLeaderBoard(Activity activity, String leaderBoardId, NPListener listener) {
		NXPGameCenterManager.getInstance().showLeaderBoard(activity, leaderBoardId, listener);
	}

	public void submitScore(Activity activity, String leaderBoardId, long score) {
		NXPGameCenterManager.getInstance().submitScore(activity, leaderBoardId, score);
	}

	public void submitScoreImmediate(Activity activity, String leaderBoardId, long score, NPListener listener) {
		NXPGameCenterManager.getInstance().submitScoreImmediate(activity, leaderBoardId, score, listener);
	}

	public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderBoardId, int timeSpan, int collection, NPListener listener) {
		NXPGameCenterManager.getInstance().loadCurrentPlayerLeaderboardScore(activity, leaderBoardId, timeSpan, collection, listener);
	}

	public void screenCapture(Activity activity, NPListener listener) {
		NXPGameCenterManager.getInstance().screenCapture(activity, listener);
	}

	public void getPlayerStats(boolean forceReload, NPListener listener) {
		NXPGameCenterManager.getInstance().getPlayerStats(forceReload, listener);
	}

	/** Without web info (JSON that did not parse) the listener is told INVALID_ARGS and no page opens. */
	public void showWeb(Activity activity, NXPWebInfo webInfo, NPCloseListener listener) {
		// With null web info the listener must be non-null, since onClose is called on it.
		if (webInfo == null) {
			NXToyCloseResult result = new NXToyCloseResult();
			result.errorCode = NXToyErrorCode.INVALID_ARGS.getCode();
			result.errorText = "no web info";
			listener.onClose(result);
			return;
		}
		// The same entry showPromotion uses, with the activity serving as both the manager's
		// context and the host.
		NXBoardManager.getInstance(activity).showWeb(activity, webInfo, listener);
	}

	/** A page with the title bar; with post data (not empty) the page is posted to. */
	public void showWeb(Activity activity, String title, String url, String postData) {
		NXPWebInfo webInfo = new NXPWebInfo(url);
		webInfo.setTitle(title);
		// A null or empty post data sets no post data.
		if (NXStringUtil.isNotNull(postData)) {
			webInfo.setPostData(postData);
		}
		// No close listener is given, so the page reports nothing back.
		showWeb(activity, webInfo, null);
	}

	public void closeWeb() {
		// A null context is passed, as isAvailableOfferwall also does.
		NXBoardManager.getInstance(null).closeWeb();
	}

	public void showNotice(Activity activity, NPCloseListener listener) {
		// Board pages take the activity both as the manager's context and as their host.
		NXBoardManager.getInstance(activity).showNotice(activity, listener);
	}

	public void showFAQ(Activity activity) {
		NXBoardManager.getInstance(activity).showFAQ(activity);
	}

	public void showItemProbability(Activity activity) {
		NXBoardManager.getInstance(activity).showItemProbability(activity);
	}

	public void showEventWeb(Activity activity, String eventCode) {
		NXBoardManager.getInstance(activity).showEventWeb(activity, eventCode);
	}

	public void showHelpCenter(Activity activity, Map<String, Object> metaInfo) {
		NXBoardManager.getInstance(activity).showHelpCenter(activity, metaInfo);
	}

	public void showForum(Activity activity, int forumId) {
		NXBoardManager.getInstance(activity).showForum(activity, forumId);
	}

	public void showGameInfo(Activity activity) {
		NXBoardManager.getInstance(activity).showGameInfo(activity);
	}

	public void webShop(Activity activity, int webShopId, NPListener listener) {
		NXBoardManager.getInstance(activity).webShop(activity, webShopId, listener);
	}

	public void showOfferwall(Activity activity, NPCloseListener listener) {
		NXBoardManager.getInstance(activity).showOfferwall(activity, listener);
	}

	public boolean isAvailableOfferwall() {
		// Answers about the offerwall that enterToy handed to the board manager.
		return NXBoardManager.getInstance(null).isAvailableOfferwall();
	}
}
