package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.NexonStore;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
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

	public void setupSecondPassword(Activity activity, NPListener listener) {
		NXPSecondPasswordManager.getInstance().setupSecondPassword(activity, listener);
	}

	public void verifySecondPassword(Activity activity, NPListener listener) {
		NXPSecondPasswordManager.getInstance().verifySecondPassword(activity, listener);
	}
}
