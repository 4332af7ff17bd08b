package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.preference.model.NXToyMaintenanceEnterToyResultInfo;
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
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.store.NexonStore;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLogoutRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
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
import kr.co.callalin.npaccount.sns.NXPSNSManager;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The SDK's facade for the game: one instance per process, reached through getInstance. The
 * Activity may be null (callers hold it weakly).
 */
public class NPAccount {

	public static final int LoginTypeGuest = 1;		// NXToyLoginType.LoginTypeGuest
	public static final int LoginTypeEmail = 2;		// NXToyLoginType.LoginTypeEmail
	public static final int LoginTypeNXCom = 3;		// NXToyLoginType.LoginTypeNXCom
	public static final int LoginTypeFaceBook = 6;	// NXToyLoginType.LoginTypeFaceBook
	public static final int LoginTypeGoogle = 8;		// NXToyLoginType.LoginTypeGoogle
	public static final int LoginTypeGameCenter = 9;	// NXToyLoginType.LoginTypeGameCenter

	private static NPAccount instance;

	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			instance = null;
		}
	};

	private NPAccount() {
	}

	public static synchronized NPAccount getInstance(Activity activity) {
		if (instance == null) {
			instance = new NPAccount();
		}
		return instance;
	}

	/**
	 * A non-empty service id replaces the session's, so the Bolt headers (svcID) carry it from
	 * then on; the service configured for the app stays the default.
	 */
	public static synchronized NPAccount getInstance(Activity activity, String serviceId) {
		if (NXStringUtil.isNotNull(serviceId)) {
			NXToySessionManager.getInstance().getSession().setServiceId(serviceId);
		}
		return getInstance(activity);
	}

	/** The login types the picker offers, as the last enter answer listed them. */
	private List<Integer> useMemberships = new ArrayList<>();
	/** From the Activity of enterToy or login; logout and unregisterService are called without one. */
	private Context applicationContext;
	/** The last enter answer that listed maintenance notices; it is answered again for a minute. */
	private NXToyMaintenanceEnterToyResultInfo maintenanceInfo;

	/**
	 * Enters the service: keeps its settings (and the login types of the picker), starts the store
	 * with its client id and, when the answer carries the terms of a signed-in account, checks them
	 * before the answer goes to the game. A banned account sees the ban dialog first.
	 */
	public void enterToy(final Activity activity, NPListener listener) {
		applicationContext = activity.getApplicationContext();
		NXPProviderManager.getInstance().init(activity);
		final NPListener banHandler = new NXPBanUserHandler(activity, listener);
		if (maintenanceInfo != null && System.currentTimeMillis() < maintenanceInfo.getNextSendingTime()) {
			banHandler.onResult(maintenanceInfo.getEnterToyResult());
			return;
		}
		NXToyRequestPostman.getInstance().postRequest(new NXToyEnterToyRequest(), new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				NXToyEnterResult.ResultSet resultSet = ((NXToyEnterResult) result).result;
				boolean maintenance = resultSet.maintenance != null && !resultSet.maintenance.isEmpty();
				maintenanceInfo = maintenance ? new NXToyMaintenanceEnterToyResultInfo(System.currentTimeMillis(), result) : null;
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode() || resultSet.service == null) {
					banHandler.onResult(result);
					return;
				}
				saveService(resultSet.service);
				NXLog.getInstance().setUserInfo();
				if (resultSet.termsAgree == null) {
					banHandler.onResult(result);
				} else {
					checkTerms(activity, resultSet.termsAgree, result, banHandler);
				}
			}
		});
	}

	private void saveService(NXToyService service) {
		if (service.useMemberships != null) {
			useMemberships = service.useMemberships;
		}
		NXToyCommonPreferenceController.getInstance().setServiceInfo(service.clientId, service.title,
				service.termsApiVer, service.policyApiVer, NXStringUtil.isNull(service.nxkATL) ? 0 : Integer.parseInt(service.nxkATL),
				service.useGbKrpc == 1, service.useGbArena == 1, service.useTPA == 1, service.useToyBanDialog == 1);
		NexonStore.initialize(service.clientId, applicationContext, new NexonStore.InitializeCallback() {
			@Override
			public void onInitialized(NexonStore.Error error) {
				ToyLog.d("NPAccount store initialized. error:" + error);
			}
		});
	}

	/** The answer goes on once the terms are checked; a failed or cancelled check goes instead. */
	private void checkTerms(Activity activity, List<NXToyTerm> terms, final NXToyResult result, final NPListener listener) {
		NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(activity, terms, 1, new NPListener() {
			@Override
			public void onResult(NXToyResult termsResult) {
				listener.onResult(termsResult.errorCode == NXToyErrorCode.SUCCESS.getCode() ? result : termsResult);
			}
		});
	}

	/**
	 * Type 0 (not logged in) shows the picker of the service's login types, which calls back here
	 * with the chosen type. A guest signs in with the device; any other type signs in with what its
	 * provider hands back, unless the provider signed in itself.
	 */
	public void login(final Activity activity, final int loginType, NPListener listener) {
		applicationContext = activity.getApplicationContext();
		if (loginType == NXToyLoginType.LoginTypeNotLogined.getValue()) {
			NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity, useMemberships);
			dialog.setResultListener(listener);
			dialog.showDialog(activity, NXPLoginSelectDialog.TAG);
			return;
		}
		final NPListener banHandler = new NXPBanUserHandler(activity, listener);
		if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
			signIn(activity, new NXPProviderAuthenticationInfo(loginType, null, new char[0]), guestNpsn(), banHandler);
			return;
		}
		NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
		if (provider == null) {
			String message = "No sign-in provider for login type " + loginType;
			banHandler.onResult(new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), message, message));
			return;
		}
		provider.login(activity, new NPAuthListener() {
			@Override
			public void onResult(int resultCode, String resultDetail, Bundle resultData) {
				Bundle data = resultData == null ? Bundle.EMPTY : resultData;
				String toyResult = data.getString(NPAuthPlugin.KEY_TOY_RESULT);
				if (toyResult != null) {
					finishLogin(activity, NXJsonUtil.fromObject(toyResult, NXToyLoginResult.class), banHandler);
				} else if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
					banHandler.onResult(new NXToyLoginResult(resultCode, resultDetail, resultDetail));
				} else {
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
		return session.getType() == NXToyLoginType.LoginTypeGuest.getValue() ? String.valueOf(session.getNpsn()) : "0";
	}

	private void signIn(Activity activity, NXPProviderAuthenticationInfo authInfo, String master, NPListener listener) {
		NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
		NXToySignInRequest request = new NXToySignInRequest(master, authInfo.getId(), authInfo.getPasswordChars(),
				preference.getUUID(), preference.getUUID2(), authInfo.getLoginType(),
				new NXToySignInRequestOptionalBody(activity, authInfo.getEmail(), authInfo.getFbBizToken()));
		NXToyRequestPostman.getInstance().postRequest(request, loginListener(activity, authInfo, listener));
	}

	/**
	 * A signed-in account becomes the session; a withdrawn or conflicting one keeps its credentials
	 * as the session's pending info, for recoverUser or resolveAlreadyLoginedUser.
	 */
	private NXToyRequestListener loginListener(final Activity activity, final NXPProviderAuthenticationInfo authInfo, final NPListener listener) {
		return new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				NXToyLoginResult loginResult = (NXToyLoginResult) result;
				NXToySession session = NXToySessionManager.getInstance().getSession();
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					session.setNpsn(loginResult.result.npSN);
					session.setNPToken(loginResult.result.npToken);
					session.setUMKey(loginResult.result.umKey);
					session.setType(authInfo.getLoginType());
					session.setEmailId(authInfo.getEmail());
					session.setPendingAuthInfo(null);
				} else if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()
						|| result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
					authInfo.setWithdrawExpiresIn(loginResult.result.withdrawExpiresIn);
					session.setPendingAuthInfo(authInfo);
				}
				finishLogin(activity, loginResult, listener);
			}
		};
	}

	private void finishLogin(Activity activity, NXToyLoginResult result, NPListener listener) {
		if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
			listener.onResult(result);
			return;
		}
		NXToySessionManager.getInstance().saveSession();
		NXLog.getInstance().setUserInfo();
		checkTerms(activity, result.result.termsAgree, result, listener);
	}

	/** Signs out on the server, then here whatever it answered: providers, session and log user. */
	public void logout(final NPListener listener) {
		NXToyRequestPostman.getInstance().postRequest(new NXToyLogoutRequest(), new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				clearSession();
				listener.onResult(result);
			}
		});
	}

	private void clearSession() {
		NXPSNSManager.getInstance().disconnectAll(applicationContext);
		NXToySession session = NXToySessionManager.getInstance().getSession();
		session.setNpsn(0L);
		session.setNPToken(null);
		session.setUMKey(null);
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
				result.requestTag = NXToyRequestTag.UnregisterService.getValue();
				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					clearSession();
				}
				listener.onResult(result);
			}
		});
	}

	/** Takes back the withdrawn account whose sign-in was refused, and signs in with it. */
	public void recoverUser(Activity activity, NPListener listener) {
		NXPProviderAuthenticationInfo authInfo = pendingAuthInfo(listener);
		if (authInfo != null) {
			NXToyRecoverUserRequest request = new NXToyRecoverUserRequest(authInfo.getId(), authInfo.getPasswordChars(),
					authInfo.getLoginType(), new NXToySignInRequestOptionalBody(activity, authInfo.getEmail(), authInfo.getFbBizToken()));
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
			signIn(activity, authInfo, "0", new NXPBanUserHandler(activity, listener));
		}
	}

	/** The pending sign-in, or null after telling the listener there is none. */
	private NXPProviderAuthenticationInfo pendingAuthInfo(NPListener listener) {
		NXPProviderAuthenticationInfo authInfo = NXToySessionManager.getInstance().getSession().getPendingAuthInfo();
		if (authInfo == null) {
			String message = "No refused sign-in to continue.";
			listener.onResult(new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), message, message));
		}
		return authInfo;
	}

	/** The session's account as the server knows it. */
	public void getUserInfo(final NPListener listener) {
		NXToyRequestPostman.getInstance().postRequest(new NXToyGetUserInfoRequest(), new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				listener.onResult(result);
			}
		});
	}

	/** True for the codes after which the session can no longer be used and the game must log in again. */
	public boolean isAuthCrashError(int errorCode) {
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
		NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
		NexonStore.handleActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The signed-in account's NXToyLoginType value; LoginTypeNotLogined (0) before a login.
	 */
	public int getLoginType() {
		return NXToySessionManager.getInstance().getSession().getType();
	}

	public NXLocale.LOCALE getLocale() {
		return NXToyLocaleManager.getInstance().getLocale();
	}

	public NXLocale.COUNTRY getCountry() {
		return NXToyLocaleManager.getInstance().getCountry();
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

	/** The Activity the game platform was connected on; logoutGamePlatform is called without one. */
	private WeakReference<Activity> gamePlatformActivity = new WeakReference<>(null);

	public void connectGamePlatform(Activity activity, NPListener listener) {
		gamePlatformActivity = new WeakReference<>(activity);
		NXPGameCenterManager.getInstance().connect(activity, listener);
	}

	public void disconnectGamePlatform(Activity activity, NPListener listener) {
		NXPGameCenterManager.getInstance().disconnect(listener);
	}

	public void logoutGamePlatform(NPListener listener) {
		NXPGameCenterManager.getInstance().logout(gamePlatformActivity.get(), listener);
	}

	public boolean isEnableGamePlatform() {
		return NXPGameCenterManager.getInstance().isConnected();
	}

	public void showAchievement(Activity activity, NPListener listener) {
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
}
