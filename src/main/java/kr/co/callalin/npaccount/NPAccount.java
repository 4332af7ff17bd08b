package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.Transaction;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.sns.NXPSNSManager;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.NPDialogActivityManager;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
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
		NXPPolicyManager.getInstance().getPushPolicy(NXPApplicationManager.getInstance().getApplicationContext(), listener);
	}

	public void setPushPolicy(NXPPushPolicies policies, NPListener listener) {
		NXPPolicyManager.getInstance().setPushPolicy(NXPApplicationManager.getInstance().getApplicationContext(), policies, listener);
	}

	/** Push service version 1: the single agreement status. */
	public void setPushAgreement(int agreeStatus, NPListener listener) {
		NXPPolicyManager.getInstance().setPushPolicy(NXPApplicationManager.getInstance().getApplicationContext(), agreeStatus, listener);
	}

	public void showSettlementFund(Activity activity, String itemName, String itemPrice, NPListener listener) {
		NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, null, listener);
	}

	public void showSettlementFund(Activity activity, String itemName, String itemPrice, String itemCode, NPListener listener) {
		NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, itemCode, listener);
	}

	public boolean sendFunnel(String funnelName, String funnelInfo) {
		return NXLog.getInstance().sendFunnel(funnelName, funnelInfo);
	}

	public boolean sendFunnel(String funnelName) {
		return NXLog.getInstance().sendFunnel(funnelName, null);
	}

	public boolean sendNXLog(String type, String logData) {
		return NXLog.getInstance().sendNXLog(type, logData);
	}

	public boolean sendStageLog(int stageCode, String comment) {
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
				NXToyMapResult result = new NXToyMapResult(cached.errorCode, cached.errorText, cached.errorDetail);
				result.requestTag = NXToyRequestTag.GetAdvertisingId.getValue();
				result.result.put("advertisingId", NXToyCommonPreferenceController.getInstance().getAdvertisingId());
				listener.onResult(result);
			}
		});
	}

	/** The store knows the player by the signed-in npsn. */
	private static String billingUserId() {
		return String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());
	}

	private static NXToyBillingResult invalidBillingParameter(NXToyRequestTag tag) {
		return new NXToyBillingResult(com.callalin.platform.store.billing.Error.createError(Constants.ErrorCode.BillingParameterInvalidError), tag);
	}

	public void billingRequestProducts(List<String> productIds, final NPListener listener) {
		if (productIds == null) {
			listener.onResult(invalidBillingParameter(NXToyRequestTag.BillingRequestProducts));
			return;
		}
		Billing.requestProducts(productIds, new Billing.RequestProductsCallback() {
			@Override
			public void onRequestProductsCompleted(List<Product> products, com.callalin.platform.store.billing.Error error) {
				NXToyBillingResult result = new NXToyBillingResult(error, NXToyRequestTag.BillingRequestProducts);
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
		Billing.requestPayment(paymentInfo.createPaymentInfo(billingUserId()), activity, new Billing.RequestPaymentCallback() {
			@Override
			public void onRequestPaymentCompleted(Transaction transaction) {
				listener.onResult(new NXToyBillingResult(transaction, NXToyRequestTag.BillingPayment));
			}
		});
	}

	public void billingFinish(String stampToken, final NPListener listener) {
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
