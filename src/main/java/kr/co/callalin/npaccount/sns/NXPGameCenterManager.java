/*
 * Wraps a Google Play Games provider in one shared object and turns each provider callback, an int
 * code, a detail string and a Bundle, into an NXToyResult stamped with an NXToyRequestTag and
 * handed to an NPListener. Each public method fetches the provider again from NXPProviderManager,
 * so no provider state is cached here. connect, disconnect and logout only need a provider to
 * exist; when none is registered they report CODE_NOT_SUPPORT. All other calls go through
 * isNotConnected and report CODE_GOOGLEGAME_NOT_CONNECTED unless the provider says it is
 * connected. The load methods parse JSON strings out of the callback Bundle into typed result
 * sets; the variants that take no listener only log when not connected.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Holds no fields of its own; every call reads the current provider from NXPProviderManager, so
 * the connected state lives in the provider.
 */
public class NXPGameCenterManager
{
    /**
     * Holder class for lazy initialisation: the JVM builds the instance the first time Singleton
     * is touched, which is on the first getInstance call, and class initialisation runs once even
     * under concurrent access.
     */
    private static class Singleton
    {
        private static final NXPGameCenterManager instance = new NXPGameCenterManager();
    }

    /**
     * Returns the same instance on every call; there is no reset, so the object lives for the life
     * of the class loader.
     */
    public static NXPGameCenterManager  getInstance()
    {
        return Singleton.instance;
    }

    /**
     * 구글 플레이 게임 서비스 로그인 <br/>
     * @param activity {@link Activity}
     * @param listener {@link NPListener}
     */
    public void connect(@NonNull final Activity activity, final NPListener listener)
    {
        // Looked up on each call, so a provider registered or removed after the singleton was
        // built is still seen here.
        final NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();

        // A null provider means the game platform is unsupported, not merely disconnected. So it
        // gets CODE_NOT_SUPPORT rather than the not-connected code that isNotConnected paths
        // produce. connect must not use isNotConnected, since its purpose is to reach the
        // connected state.
        if(googleGame == null)
        {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");

            if(listener != null)
            {
                // The human-readable message fills the text slot and the detail slot is left
                // empty; the ConnectGamePlatform tag lets a shared listener tell which request
                // answered.
                NXToyResult result  = new NXToyResult(
                        NPAuthPlugin.CODE_NOT_SUPPORT,
                        "Google play game service is not supported.",
                        "",
                        NXToyRequestTag.ConnectGamePlatform.getValue());

                listener.onResult(result);
            }
            // Without this return the code would go on to post a login against a null provider and
            // throw inside the Runnable.
            return;
        }

        // The login is posted to the activity's UI thread. If the caller is already on that thread
        // it runs at once; otherwise it is queued, so connect can return before the login has even
        // started, and the result arrives only through the listener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googleGame.login(activity, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                        // The result is logged before the listener null check, so outcomes are
                        // visible in the log even when the caller passed no listener.
                        ToyLog.d("errorCode: " + errorCode + ", errorDetail:" + errorDetail);

                        if(listener != null)
                        {
                            // The provider's detail string is used for both text and detail, and
                            // the Bundle is ignored; a successful login carries nothing beyond its
                            // code.
                            NXToyResult result = new NXToyResult(
                                    errorCode,
                                    errorDetail,
                                    errorDetail,
                                    NXToyRequestTag.ConnectGamePlatform.getValue());

                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 구글 플레이 게임 서비스 연결 해지 <br/>
     * 게임 서비스 로그아웃 하지 않음 <br/>
     * @param listener {@link NPListener}
     */
    public void disconnect(final NPListener listener)
    {
        // disconnect takes no Activity and, unlike connect, does not hop to the UI thread; the
        // provider call runs on whatever thread the caller is on.
        NPGoogleGame  googleGame  = NXPProviderManager.getInstance().getGoogleGameProvider();
        // Same unsupported-provider rule as connect, but written as if/else, so no early return is
        // needed to keep the null provider from being used.
        if(googleGame == null)
        {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");

            if(listener != null)
            {
                // Tagged DisconnectGamePlatform so the caller can tell this failure apart from a
                // failed connect or logout delivered to the same listener.
                NXToyResult result = new NXToyResult(
                        NPAuthPlugin.CODE_NOT_SUPPORT,
                        "Google play game service is not supported.",
                        "",
                        NXToyRequestTag.DisconnectGamePlatform.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // The provider's result is passed through unchanged, code and detail alike, with the
            // Bundle discarded.
            googleGame.disconnect(new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle)
                {
                    ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);

                    if(listener != null)
                    {
                        NXToyResult result = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.DisconnectGamePlatform.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 서비스 로그아웃 <br/>
     * GPGS 서버와의 연결을 끊고 게임 서비스 로그아웃 처리 <br/>
     * 재 로그인 원할 경우 {@link #connect(Activity, NPListener)} 연결 시도 <br/>
     * @param activity {@link Activity}
     * @param listener {@link NPListener}
     */
    public void logout(@NonNull final Activity activity, final NPListener listener)
    {
        // Unlike connect, logout calls the provider directly without runOnUiThread, so it runs on
        // the calling thread.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();

        if(googleGame == null)
        {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");

            if(listener != null)
            {
                // Carries the LogoutGamePlatform tag; the code and message are the same as in
                // connect and disconnect.
                NXToyResult result = new NXToyResult(
                        NPAuthPlugin.CODE_NOT_SUPPORT,
                        "Google play game service is not supported.",
                        "",
                        NXToyRequestTag.LogoutGamePlatform.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // After a logout the provider is expected to report not connected, so the achievement
            // and leaderboard methods below fall into their not-connected branch until connect
            // succeeds again.
            googleGame.logout(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);

                    if(listener != null)
                    {
                        NXToyResult result = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.LogoutGamePlatform.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 서비스 연결 상태 <br/>
     * @return true : 연결됨 <br/>
     *          false : DISCONNECTED <br/>
     *          <br/>
     * DISCONNECTED 된 경우 {@link #connect(Activity, NPListener)} 통해 다시 연결,
     * 혹은 {@link #logout(Activity, NPListener)} 통해서 로그아웃 상태로 변경
     */
    public boolean isConnected()
    {
        // Starts false so a missing provider reads as disconnected without a separate branch.
        boolean isEnabledGamePlatform       = false;

        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(googleGame != null)
            isEnabledGamePlatform   = googleGame.isConnected();

        // Logs the provider itself as well as the flag; a missing provider prints as "null", which
        // separates "no provider" from "provider present but disconnected".
        ToyLog.d("NPGoogleGame:" + googleGame + ", isEnabledGamePlatform " + isEnabledGamePlatform);

        return isEnabledGamePlatform;
    }

    /**
     * 구글 플레이 게임 서비스 미연결 여부 <br/>
     * @param googleGame : NPGoogleGame provider <br/>
     * @return true : provider 없음 또는 DISCONNECTED <br/>
     *          false : 연결됨  <br/>
     *          <br/>
     * DISCONNECTED 된 경우 {@link #connect(Activity, NPListener)} 통해 다시 연결,
     * 혹은 {@link #logout(Activity, NPListener)} 통해서 로그아웃 상태로 변경
     */
    private boolean isNotConnected(NPGoogleGame googleGame)
    {
        // Starts true so a null provider counts as not connected. This is what lets every caller's
        // else branch call methods on googleGame without its own null check.
        boolean isEnabledGamePlatform   = true;

        if(googleGame != null)
        {
            // Inverts the provider's own connected flag; it is the mirror of isConnected but takes
            // the already fetched provider so callers look it up only once.
            isEnabledGamePlatform = !googleGame.isConnected();
        }

        return isEnabledGamePlatform;
    }

    /**
     * 구글 플레이 게임 서비스 업적 화면 보이기
     * @param activity {@link Activity}
     * @param listener {@link NPListener}
     */
    public void showAchievement(@NonNull Activity activity, final NPListener listener)
    {
        // Every game-service method from here on follows one shape: fetch the provider, answer at
        // once with CODE_GOOGLEGAME_NOT_CONNECTED if isNotConnected, otherwise forward to the
        // provider and relay its callback.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                // Uses the GameServiceScreen tag, which showAllLeaderBoard and showLeaderBoard
                // share, so a listener cannot tell these three screens apart by tag alone.
                NXToyResult result  = new NXToyResult(
                        NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.GameServiceScreen.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // The provider's code and detail are relayed unchanged once the screen call finishes
            // or fails; nothing is logged on this path, unlike connect.
            googleGame.showAchievement(activity, new NPAuthListener()
            {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle)
                {
                    if(listener != null)
                    {
                        NXToyResult result  = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.GameServiceScreen.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 스탭단위 업적 설정<br/>
     * 콜백 없이 서버로 데이터 전송한다.
     * @param activity {@link Activity}
     * @param achievementID 업적 ID string (구글 플레이 게임 서비스 콘솔 설정 기준)
     * @param numSteps 누적되는 step 값
     */
        public void setStepsAchievement(Activity activity, String achievementID, int numSteps)
    {
        // Fire-and-forget: there is no listener, so when not connected the request is only logged
        // and dropped, and when connected any server-side error stays unseen by the caller.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            ToyLog.d("Not connected to google play game service.");
        }
        else
            googleGame.setStepsAchievement(activity, achievementID, numSteps);
    }

    /**
     * 구글 플레이 게임 스탭단위 업적 설정 <br/>
     * 콜백이 있는 setStepsAchievement()함수. <br/>
     * 서버에 데이터 전송되면 콜백 호출된다.<br/>
     * 구글 오류값으로 리턴하기 때문에 에러코드에 대한 대응이 필요하다.<br/>
     * setStepsAchievement()는 이부분에 대한 프로세싱을 따로 하지 않는다.<br/>
     * @param activity {@link Activity}
     * @param achievementID 업적 ID string
     * @param numSteps 누적되는 step 값
     * @param listener {@link NPListener}
     */
    public void setStepsAchievementImmediate(Activity activity, String achievementID, int numSteps, final NPListener listener)
    {
        // Same request as setStepsAchievement, but the provider's callback code reaches the
        // caller. Per the Javadoc the code comes from Google, so the caller must interpret
        // provider-specific codes rather than expect only NXToyErrorCode values.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                NXToyResult result  = new NXToyResult(
                        NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.SetStepsAchievementImmediate.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // numSteps and achievementID are passed through unchecked; any range rule for steps is
            // left to the provider.
            googleGame.setStepsAchievementImmediate(activity, achievementID, numSteps, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if (listener != null) {
                        NXToyResult result = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.SetStepsAchievementImmediate.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 업적 달성<br/>
     * 콜백없이 서버에 반영 <br/>
     * @param activity {@link Activity}
     * @param achievementID 업적 id
     */
    public void unlockAchievement(@NonNull Activity activity, String achievementID)
    {
        // No listener and no return value, so a call made while disconnected is silently lost
        // except for the debug log line.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
            ToyLog.d("Not connected to google play game service.");
        else
            googleGame.unlockAchievement(activity, achievementID);
    }

    /**
     * 구글 플레이 게임 업적 달성 <br/>
     * 콜백있는 unlockAchievement <br/>
     * 콜백 호출이 정상이어도 에러가 리턴될 수가 있다. <br/>
     * {@link #unlockAchievement(Activity, String)} 는 이 부분에 대한 처리를 안한다. <br/>
     * @param activity {@link Activity}
     * @param achievementID 업적 id
     * @param listener {@link NPListener}
     */
    public void unlockAchievementImmediate(@NonNull Activity activity, String achievementID, final NPListener listener)
    {
        // The only difference from unlockAchievement is the listener; when not connected it gets
        // CODE_GOOGLEGAME_NOT_CONNECTED with the UnlockAchievementImmediate tag.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                NXToyResult result  = new NXToyResult(
                        NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.UnlockAchievementImmediate.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // Even when the callback fires, errorCode may still be an error, so listeners must
            // check it rather than treat the callback itself as success.
            googleGame.unlockAchievementImmediate(activity, achievementID, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if (listener != null) {
                        NXToyResult result = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.UnlockAchievementImmediate.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 업적 증가
     * @param activity {@link Activity}
     * @param achievementID 업적 id
     * @param numSteps 증가 수치
     */
    public void incrementAchievement(Activity activity, String achievementID, int numSteps)
    {
        // Increment variant without feedback; numSteps goes to the provider as given, and a call
        // made while disconnected is only logged.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
            ToyLog.d("Not connected to google play game service.");
        else
            googleGame.incrementAchievement(activity, achievementID, numSteps);
    }

    /**
     * 콜백이 있는 구글 플레이 업적 증가<br/>
     * 서버로 업적데이터 전송될 경우 콜백 호출된다.
     * @param activity {@link Activity}
     * @param achievementID 업적 id
     * @param numSteps 증가 수치
     * @param listener {@link NPListener}
     */
    public void incrementAchievementImmediate(Activity activity, String achievementID, int numSteps, final NPListener listener)
    {
        // Callback variant of incrementAchievement; the listener hears once the provider reports
        // the increment sent or failed, tagged IncrementAchievementImmediate.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                NXToyResult result  = new NXToyResult(
                        NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.IncrementAchievementImmediate.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            googleGame.incrementAchievementImmediate(activity, achievementID, numSteps, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if (listener != null) {
                        NXToyResult result = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.IncrementAchievementImmediate.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 업적 데이터 요청
     * @param activity {@link Activity}
     * @param forceReload 서버 데이터 갱신 여부
     * @param listener {@link NPListener}
     */
    public void loadAchievementData(final Activity activity, boolean forceReload, final NPListener listener)
    {
        // Unlike the other not-connected branches, this one fills an NXToyAchievementsResult, so
        // the listener gets the same result type whether or not the provider was reached.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                //not connected to googleGame
                NXToyAchievementsResult result  = new NXToyAchievementsResult();
                // Fields are assigned one by one because NXToyAchievementsResult is built with its
                // no-argument constructor here.
                result.errorCode                = NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED;
                result.errorText                = "Not connected to google play game service.";
                result.errorDetail              = "";
                result.requestTag               = NXToyRequestTag.LoadAchievementData.getValue();

                listener.onResult(result);
            }
        }
        else
        {
            googleGame.loadAchievementData(activity, forceReload, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    // Built before the branch so that success and failure share one object and the
                    // same LoadAchievementData tag.
                    NXToyAchievementsResult result = new NXToyAchievementsResult();
                    result.requestTag = NXToyRequestTag.LoadAchievementData.getValue();

                    // On success the achievement list arrives as a JSON string in the Bundle under
                    // "KEY_ACH_LIST" and is parsed into NXToyAchievementsResult.ResultSet.
                    // errorCode is not assigned on this path, so it keeps whatever the result
                    // class starts with.
                    if(errorCode == NXToyErrorCode.SUCCESS.getCode())
                    {
                        //success
                        result.result   = NXJsonUtil.fromObject(bundle.getString("KEY_ACH_LIST"),
                                        NXToyAchievementsResult.ResultSet.class);
                    }
                    else
                    {
                        //error
                        Context appContext = activity.getApplicationContext();

                        // On failure the provider's code is replaced by
                        // CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL and the text by a localised
                        // resource string, fetched with the application context rather than the
                        // activity. The provider's own detail is kept in errorDetail, so it is the
                        // only place the original cause survives.
                        result.errorCode        = NPGoogleGame.CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL;
                        result.errorText        =
                                NXToyLocaleManager.getInstance(appContext).getStringEx(R.string.npres_load_achievement_data_fail, "");
                        result.errorDetail      = errorDetail;
                    }

                    // The listener check comes after the result is built, so with a null listener
                    // the parse still runs and its output is discarded.
                    if(listener != null)
                        listener.onResult(result);
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 전체 리더보드 보기
     * @param activity {@link Activity}
     * @param listener {@link NPListener}
     */
    public void showAllLeaderBoard(@NonNull Activity activity, final NPListener listener)
    {
        // Shows every leaderboard; apart from the provider call it is identical to
        // showAchievement, tag included.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                NXToyResult result  = new NXToyResult(
                        NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.GameServiceScreen.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // Relays the provider's outcome with the GameServiceScreen tag; the Bundle is not
            // read.
            googleGame.showAllLeaderBoard(activity, new NPAuthListener()
            {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle)
                {
                    if(listener != null)
                    {
                        NXToyResult result  = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.GameServiceScreen.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 단일 리더보드 화면 보기
     * @param activity {@link Activity}
     * @param leaderBoardID 리더보드 id
     * @param listener {@link NPListener}
     */
    public void showLeaderBoard(@NonNull Activity activity, String leaderBoardID, final NPListener listener)
    {
        // leaderBoardID is not checked here; an empty or unknown ID is left to the provider to
        // reject through its callback.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                NXToyResult result  = new NXToyResult(
                        NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.GameServiceScreen.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // Passes the provider's code and detail through unchanged, tagged GameServiceScreen.
            googleGame.showLeaderBoard(activity, leaderBoardID, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle)
                {
                    if(listener != null)
                    {
                        NXToyResult result  = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.GameServiceScreen.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 점수 제출
     * @param activity {@link Activity}
     * @param leaderBoardID 리더보드 id
     * @param score 제출할 점수
     */
    public void submitScore(Activity activity, String leaderBoardID, long score)
    {
        // Fire-and-forget score submission; score is a long and goes to the provider unchanged,
        // and a call made while disconnected is only logged.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
            ToyLog.d("Not connected to google play game service.");
        else
            googleGame.submitScore(activity, leaderBoardID, score);
    }

    /**
     * 콜백이 있는 구글 플레이 점수 제출<br/>
     * 점수 제출 후 서버로 데이터 전송되면 콜백 호출<br/>
     * 혹은 에러 발생 시 콜백 호출 <br/>
     * @param activity {@link Activity}
     * @param leaderboardID 리더보드 id
     * @param score 제출할 점수값 long
     * @param listener {@link NPListener}
     */
    public void submitScoreImmediate(Activity activity, String leaderboardID, long score, final NPListener listener)
    {
        // Same submission with feedback; the listener is called once the provider reports the data
        // sent, or on error, tagged SubmitScoreImmediate.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                NXToyResult result  = new NXToyResult(
                        NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.SubmitScoreImmediate.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // The callback relays the provider's outcome as is; the Bundle is ignored.
            googleGame.submitScoreImmediate(activity, leaderboardID, score, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if (listener != null) {
                        NXToyResult result = new NXToyResult(
                                errorCode,
                                errorDetail,
                                errorDetail,
                                NXToyRequestTag.SubmitScoreImmediate.getValue());

                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 구글 플레이 게임 리더보드의 현재 유저 점수 요청
     * @param activity {@link Activity}
     * @param leaderBoardID 리더보드 ID
     * @param timeSpan 스코어가 나올 시간적 범위
     *                 <br/>TIME_SPAN_DAILY = 0;
     *                 <br/>TIME_SPAN_WEEKLY = 1;
     *                 <br/>TIME_SPAN_ALL_TIME = 2;
     * @param collectionType 스코어가 나올 사용자 범위
     *                      <br/>LEADERBOARD_COLLECTION_PUBLIC = 0; //모든 사용자
     *                      <br/>LEADERBOARD_COLLECTION_SOCIAL = 1; //친구만
     * @param listener {@link NPListener}
     */
    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderBoardID, int timeSpan, int collectionType, final NPListener listener)
    {
        // timeSpan and collectionType are passed through unchecked. The Javadoc's values are 0 to
        // 2 for the span and 0 or 1 for the collection, so any other number is left to the
        // provider to handle.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                //not connected to google play
                NXToyLeaderboardScoreResult result  = new NXToyLeaderboardScoreResult();
                // Filled field by field like the achievement case, so a not-connected answer has
                // the same NXToyLeaderboardScoreResult type as a success.
                result.errorCode            = NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED;
                result.errorText            = "Not connected to google play game service.";
                result.errorDetail          = "";
                result.requestTag           = NXToyRequestTag.LoadCurrentPlayerScore.getValue();

                listener.onResult(result);
            }
        }
        else
        {
            googleGame.loadCurrentPlayerLeaderboardScore(activity, leaderBoardID, timeSpan, collectionType,
                    new NPAuthListener()
                    {
                        @Override
                        public void onResult(int errorCode, String errorDetail, Bundle bundle)
                        {
                            // The result type depends on the outcome. Success yields
                            // NXToyLeaderboardScoreResult, and a provider failure yields a plain
                            // NXToyResult, so a listener must check errorCode before casting.
                            if(errorCode == NXToyErrorCode.SUCCESS.getCode())
                            {
                                NXToyLeaderboardScoreResult result = new NXToyLeaderboardScoreResult();
                                result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();

                                // The score arrives as a JSON string under "KEY_PLAYER_SCORE" and
                                // is logged in full before parsing.
                                String json = bundle.getString("KEY_PLAYER_SCORE");
                                ToyLog.d("score json:" + json);

                                // When NXStringUtil.isNotNull rejects the string, result.result is
                                // never assigned, so a successful answer can still carry no score
                                // set.
                                if(NXStringUtil.isNotNull(json))
                                {
                                    result.result = NXJsonUtil.fromObject(json, NXToyLeaderboardScoreResult.ResultSet.class);
                                }

                                // On this success path errorCode holds the success code and the
                                // provider's detail fills both text and detail.
                                result.errorCode = errorCode;
                                result.errorText = errorDetail;
                                result.errorDetail = errorDetail;

                                if(listener != null)
                                    listener.onResult(result);
                            }
                            else
                            {
                                // The failure result is built with the no-argument NXToyResult
                                // constructor and filled field by field, still tagged
                                // LoadCurrentPlayerScore.
                                NXToyResult result = new NXToyResult();
                                result.errorCode = errorCode;
                                result.errorText = errorDetail;
                                result.errorDetail = errorDetail;
                                result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();

                                if(listener != null)
                                    listener.onResult(result);
                            }
                        }
                    });
        }
    }

    /**
     * 구글 플레이 게임 스크린샷
     * @param activity {@link Activity} <br/>
     * @param listener {@link NPListener}
     */
    public void screenCapture(@NonNull Activity activity, final NPListener listener)
    {
        // Same not-connected handling as the other screens, but with its own ScreenCapture tag.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                NXToyResult result  = new NXToyResult(
                        NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.ScreenCapture.getValue());

                listener.onResult(result);
            }
        }
        else
        {
            // Because success is never reported, a caller must not wait on the listener to learn
            // that a capture finished; silence is the success signal.
            googleGame.screenCapture(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle)
                {
                    // only failures are reported to the listener
                    if(errorCode != NXToyErrorCode.SUCCESS.getCode())
                    {
                        if(listener != null)
                        {
                            // Failures carry the provider's code, with its detail used as both
                            // text and detail.
                            NXToyResult result = new NXToyResult(
                                    errorCode,
                                    errorDetail,
                                    errorDetail,
                                    NXToyRequestTag.ScreenCapture.getValue());

                            listener.onResult(result);
                        }
                    }
                }
            });
        }
    }

    /**
     * google game plays player stats 정보 요청<br/>
     * @param forceReload boolean forceReload True if this call should result in a round trip to fetch the data from the server.
     * @param listener {@link NPListener}
     */
    public void getPlayerStats(boolean forceReload, final NPListener listener)
    {
        // Takes no Activity; forceReload goes to the provider as is and, per the Javadoc, asks for
        // a server round trip instead of cached data.
        NPGoogleGame googleGame   = NXPProviderManager.getInstance().getGoogleGameProvider();
        if(isNotConnected(googleGame))
        {
            if(listener != null)
            {
                // Built with a three-argument constructor, code, text and empty detail, so the
                // request tag has to be set separately just after.
                NXToyGooglePlayerStatsResult result =
                        new NXToyGooglePlayerStatsResult(
                                NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED,
                                "Not connected to google play game service.",
                                ""
                );
                result.requestTag = NXToyRequestTag.GetPlayerStats.getValue();

                listener.onResult(result);
            }
        }
        else
        {
            googleGame.getPlayerStats(forceReload, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle)
                {
                    if(errorCode == NXToyErrorCode.SUCCESS.getCode())
                    {
                        // result.result is dereferenced further down without being assigned here,
                        // so this constructor is relied on to create the nested result set.
                        NXToyGooglePlayerStatsResult result =
                                new NXToyGooglePlayerStatsResult(
                                        errorCode,
                                        errorDetail,
                                        errorDetail
                                );

                        result.requestTag           = NXToyRequestTag.GetPlayerStats.getValue();
                        // The stats arrive as a JSON string under "KEY_PLAYER_STATS" and are
                        // logged before parsing.
                        String playerStats   = bundle.getString("KEY_PLAYER_STATS");
                        ToyLog.d("playerStats json:" + playerStats);

                        // Only a string that passes NXStringUtil.isNotNull is parsed into
                        // NXToyGooglePlayerStats; otherwise googlePlayerStats keeps its initial
                        // value and the success result still reaches the listener.
                        if(NXStringUtil.isNotNull(playerStats))
                        {
                            result.result.googlePlayerStats   =
                                            NXJsonUtil.fromObject(
                                                    playerStats,
                                                    NXToyGooglePlayerStats.class
                                            );
                        }

                        if(listener != null)
                            listener.onResult(result);
                    }
                    else
                    {
                        // As with the score request, a failure reaches the listener as a plain
                        // NXToyResult rather than NXToyGooglePlayerStatsResult, so listeners must
                        // check the code before casting.
                        if(listener != null)
                        {
                            NXToyResult result = new NXToyResult(
                                    errorCode,
                                    errorDetail,
                                    errorDetail,
                                    NXToyRequestTag.GetPlayerStats.getValue());

                            listener.onResult(result);
                        }
                    }
                }
            });
        }
    }
}
