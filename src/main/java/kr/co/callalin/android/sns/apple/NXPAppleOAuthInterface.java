package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 애플 인증 정보 확인, 로그인/로그아웃 처리를 수행하는 Class 의 Interface.
 */
public interface NXPAppleOAuthInterface {
    /**
     * 애플 계정으로 로그인을 요청한다.
     * @param activity 현재 activity
     * @param callback 결과에 대한 callback. null 일 수 있다.
     */
    void signIn(@NonNull Activity activity, @Nullable SignInCallback callback);

    /**
     * 계정을 로그아웃한다.
     */
    void signOut();

    /**
     * 애플 인증을 위한 계정 정보가 저장되어있는지 확인한다.
     * @return 애플 계정 정보를 가져올 수 있다면 true. 아니라면 false.
     */
    boolean isConnected();

    /**
     * 애플 계정 정보중, 현재 session에 대한 accessToken을 가져오도록 시도한다.
     * @return accessToken을 가져올 수 없거나 존재하지 않는다면 null
     */
    @Nullable
    String getAccessToken();

    /**
     * 애플 계정 정보중, 현재 인증정보에 대한 email 주소를 가져오도록 시도한다.
     * @return email 정보를 반환함, 혹은 email 정보가 없다면 null
     */
    @Nullable
    String getEmail();

    /**
     * 애플 계정 정보중, 현재 인증정보에 대한 userId(애플 계정의 identifier)를 가져오도록 시도한다.
     * @return userId
     */
    @Nullable
    String getUserId();
}
