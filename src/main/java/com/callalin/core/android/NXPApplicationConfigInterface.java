package com.callalin.core.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.requestpostman.request.NXPServerURL;

/**
 * Application에서 사용하는 값을 관리
 */
public interface NXPApplicationConfigInterface {
    /**
     * 서버 구분용 Enum.
     */
    enum ServerType {Bolt, Push, Store, Page, WebShop, StoreVerify, Community, Arena}

    /**
     * 구글 Web client ID를 제공한다.
     *
     * @return Google Web Client ID
     */
    @NonNull
    String getGoogleWebClientId();

    /**
     * 게임의 구글 Application ID를 제공한다.
     *
     * @return Google Application ID
     */
    @NonNull
    String getGoogleGameAppId();

    /**
     * 게임의 서비스 키를 제공한다.
     *
     * @return ServiceKey
     */
    @NonNull
    String getServiceKey();

    /**
     * 게임의 서비스 ID를 제공한다.
     *
     * @return ServiceId
     */
    @NonNull
    String getServiceId();

    /**
     * Analytics 서비스 ID를 제공한다.
     *
     * @return Analytics ServiceId
     */
    @NonNull
    String getAnalyticsServiceID();

    /**
     * 게임의 Analytics host URL을 제공한다.
     *
     * @return analytics regionhost
     */
    @NonNull
    String getAnalyticsRegionHost();

    /**
     * Push notification에 사용하는 서버 버전을 제공한다.
     *
     * @return push notification server version
     */
    int getPushVersion();

    /**
     * 서버를 구분하여 URL을 제공한다.
     *
     * @param serverType 서버 구분값
     */
    @NonNull
    NXPServerURL getServerURL(@NonNull ServerType serverType);

    /**
     * 게스트 플레이 시 알림 전시 여부를 제공한다.
     *
     * @return 게스트 플레이 시 알림 전시 여부
     */
    boolean isEnabledGuestLoginAlert();

    /**
     * 스토어의 Debug 기능 활성화 유무를 제공한다.
     *
     * @return 스토어 Debug가 켜지면 true, 꺼지면 false
     */
    boolean isEnabledStoreDebug();

    /**
     * 게스트 상태에서 소셜 계정 연동을 지원하는지에 대한 여부
     *
     * @return 연동 지원하면 true, 안 하면 false
     */
    boolean isSupportSnsConnectWithGuest();

    /**
     * Client Id 값을 제공한다.
     *
     * @return Client Id 값
     */
    @NonNull
    String getClientId();

    /**
     * 게임 식별 ID
     *
     * @return gameId
     */
    @NonNull
    String getGameId();

    /**
     * 기본 서버 Environment 설정
     * @return 기본 서버 Environment, 없으면 null
     */
    @Nullable
    NXPServerURL.Environment getDefaultServerEnvironment();

    /**
     * Free-form value passed through from the active config; the default config returns null.
     */
    @Nullable
    Object getTag();
}
