package kr.co.callalin.android.sns.apple;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Receives the outcome of one Apple sign-in attempt. Exactly one of these methods is called per
 * attempt, and sometimes none if no callback was given.
 */
public interface SignInCallback {
    /**
     * 애플 로그인 성공시, 애플 인증처리에 사용된 정보중 필요한 데이터를 추출하여 지정한 callback으로 전달한다.
     * @param bundle 애플 인증정보. userId, idToken, email의 key로 정보를 추출할 수 있음.
     */
    void onSignIn(@NonNull Bundle bundle);

    /**
     * 애플 로그인 실패시, 그 원인에 대한 code, message를 지정한 callback으로 전달한다.
     * @param errorCode 애플로그인 실패에 대한 에러코드(NXToyErrorCode)
     * @param message 애플로그인 실패에 대한 메시지
     */
    void onFailed(int errorCode, @NonNull String message);
}
