package com.callalin.platform.auth;

import android.app.Activity;

/**
 * Provider-specific sign-in entry point; the result arrives through the listener.
 */
public interface NXPSignIn {
	/**
	 * 사용자 로그인을 수행한다.
	 * @param activity appStore/signIn 등 Activity이 필요한 경우 사용함
	 * @param listener 로그인이 결과를 반환하는 인터페이스
	 */
	void signIn(Activity activity, NXPProviderAuthenticationListener listener);
}
