/*
 * Links, unlinks and queries social-network accounts for the signed-in member by joining the SNS
 * auth plugins with the account server and the session. Most methods resolve a plugin from an SNS
 * or login type, wait for its asynchronous callback, and for linking, unlinking and friend lookups
 * then post a server request through the request postman before building a typed result for the
 * caller's NPListener. The session manager's per-SNS enable flags are the shared state:
 * connectToNpsn and disconnectFromNpsn write them, and queryAllConnectionStatus reads them. Token
 * and status queries visit the registered plugins one at a time, and each callback starts the call
 * on the next plugin. The fb-prefixed methods pass straight through to the Facebook plugin, or
 * only log when it is absent.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.result.NXAuthConnectionStatusListResult;
import kr.co.callalin.npaccount.auth.result.NXAuthResult;
import kr.co.callalin.npaccount.auth.result.NXAuthTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAppLinkDataResult;
import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;
import kr.co.callalin.npaccount.auth.result.model.NXAuthToken;
import kr.co.callalin.toy.listener.NPListener;

/**
 * SNS 와 관련된 클래스
 */
public class NXPSNSManager {

    /**
     * Values a caller passes as filterType to getFriends. The overload that uses the current login
     * type compares them with equalsIgnoreCase, while the overload that takes an explicit snsType
     * uses equals, so there "Invites" counts as an unsupported filter.
     */
    public static final String FRIEND_FILTER_TYPE_FRIENDS = "friends";
    public static final String FRIEND_FILTER_TYPE_INVITES = "invites";

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, only when
     * getInstance first reads it, and class initialization makes that creation thread-safe without
     * locking.
     */
    private static class Singleton {
        private static final NXPSNSManager instance = new NXPSNSManager();
    }

    /**
     * Every caller shares this one manager. It keeps no mutable fields, so all state it touches
     * lives in the session and provider managers.
     */
    public static NXPSNSManager getInstance() {
        return Singleton.instance;
    }

    /**
     * SNS계정과 NPSN계정을 연동한다.
     *
     * @param activity
     * @param snsType
     * @param listener 연동한 결과를 리턴받는 리스너 NXAuthResult 을 리턴한다.
     */
    public void connectToNpsn(final @NonNull Activity activity, final int snsType, final NPListener listener) {

        // getSnsProvider resolves only Facebook and Twitter types. Any other type, Google and
        // VKontakte included, gives null and the UNSUPPORTED reply below.
        final NPAuthPlugin snsPlugin = getSnsProvider(snsType);

        //지원하지 않는 플래폼
        if (snsPlugin == null) {
            // A null listener is accepted everywhere in this method: each reply is skipped when
            // the listener is null, and no exception is thrown.
            if (listener != null)
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type"));
            return;
        }

        final Context applicationContext = activity.getApplicationContext();
        // One result object is created up front and filled in by whichever branch finishes. Type,
        // service name and request tag are set before any branch, so guest, already-logged-in,
        // login-failure and server-failure replies all carry them.
        final NXAuthResult snsResult = new NXAuthResult();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        snsResult.result.type = snsType;
        snsResult.result.name = snsPlugin.getServiceName();
        // The request tag is derived from the SNS type, so a caller with one listener for several
        // connects can tell which SNS this reply answers.
        snsResult.requestTag = NXToyRequestTag.getSnsConnectCodeFromSnsType(snsType);

        NXPApplicationConfigManager configManager = NXPApplicationConfigManager.getInstance();

        //게스트 계정으로 SNS연결을 막는지 확인
        boolean checkSnsConnectWithGuest = !configManager.isSupportSnsConnectWithGuest();
        // The session's login type is compared directly with snsType, so this code relies on login
        // types and SNS types sharing one numbering.
        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();

        // Example: a guest session with guest connections disabled in config gets
        // SNS_DONT_CONNECT_WITH_GUEST at once, and neither the plugin nor the server is contacted.
        if (currentLoginType == NXToyLoginType.LoginTypeGuest.getValue() && checkSnsConnectWithGuest) {
            snsResult.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
            snsResult.errorText = localeManager.getString(R.string.npres_dont_connect_with_guest);
            snsResult.errorDetail = "The guest account cannot use the SNS connection.";

            if (listener != null) {
                listener.onResult(snsResult);
            }
        } else if (currentLoginType == snsType) { //이미 해당 SNS로 로그인한 경우
            // The session already logged in through this same SNS, so no second link is attempted
            // and the listener gets SNS_ALREADY_LOGIN.
            snsResult.errorCode = NXToyErrorCode.SNS_ALREADY_LOGIN.getCode();
            snsResult.errorText = localeManager.getString(R.string.npres_already_login);
            snsResult.errorDetail = "already login";
            if (listener != null)
                listener.onResult(snsResult);
        } else {
            // The plugin login is posted to the activity's UI thread. The listener is then called
            // from the plugin and server callbacks, on whatever thread they use.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Linking has two stages in a fixed order: plugin login first, then the server
                    // link, which needs the SNS user id the login returns. Each path calls the
                    // listener at most once.
                    snsPlugin.login(activity, new NPAuthListener() {
                        @Override
                        public void onResult(final int errorCode, final String errorDetail, final Bundle bundle) {
                            //플러그인에서 받은 리스너
                            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {  //싸패하는 경우
                                // The plugin's error code and detail pass through, but the text
                                // shown to the user is replaced with the localized login-failed
                                // message.
                                snsResult.errorCode = errorCode;
                                snsResult.errorText = localeManager.getString(R.string.npres_loginfailed);
                                snsResult.errorDetail = errorDetail;
                                if (listener != null)
                                    listener.onResult(snsResult);
                            } else {
                                //연결하는 정보를 서버와 연동한다.
                                final NXToyLinkMemIDtoNPSNRequest request = new NXToyLinkMemIDtoNPSNRequest(bundle.getString("KEY_ID"), snsType);
                                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                                    @Override
                                    public void onComplete(final NXToyResult result) {
                                        //request http request listener
                                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                            // When the server refuses the link, the plugin is
                                            // logged out and the session flag is cleared, so the
                                            // SNS is not left logged in or marked enabled without
                                            // a server link.
                                            snsPlugin.logout(activity, null);
                                            snsResult.errorCode = result.errorCode;
                                            snsResult.errorText = result.errorText;
                                            snsResult.errorDetail = result.errorDetail;

                                            NXToySessionManager.getInstance().setSnsEnable(snsType, false);
                                        } else {
                                            // The flag set here is what queryAllConnectionStatus
                                            // checks together with the plugin's own status.
                                            NXToySessionManager.getInstance().setSnsEnable(snsType, true);
                                        }
                                        // On success snsResult goes back holding only the type,
                                        // name and tag set before login; the server's result
                                        // object is not passed on.
                                        if (listener != null)
                                            listener.onResult(snsResult);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 모든 SNS계정을 연결을 종료한다.
     * @param context
     */
    public void disconnectAll(@NonNull Context context) {
        // Logs out every registered plugin with no listener. Server links and the session's enable
        // flags are left as they are.
        List<NPAuthPlugin> snsList = NXPProviderManager.getInstance().getAllSNSList();
        for (NPAuthPlugin sns : snsList) {
            sns.logout(context, null);
        }
    }

    /**
     * sns계정의 연결을 종료한다.
     *
     * @param context
     * @param snsType 종료할 snstype
     * @param listener 연결을 종료한 후의 결과를 리턴받는 리스너
     */
    public void disconnect(Context context, int snsType, NPAuthListener listener) {
        // Limited to Facebook and Twitter by getSnsProvider.
        NPAuthPlugin snsProvider = getSnsProvider(snsType);

        // A type with no provider is answered with the "cannot disconnect logged-in SNS" code and
        // localized text and a null bundle, through the plugin-style three-argument listener.
        if (snsProvider == null) {
            if (listener != null) {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
                String errorText = localeManager.getStringEx(R.string.npres_dont_disconnect_logined_sns, "");
                listener.onResult(NXToyErrorCode.SNS_DONT_DISCONNECT_LOGINED_SNS.getCode(), errorText, null);
            }

            return;
        }

        // Only the plugin logs out, and the caller's listener goes straight to the plugin. Unlike
        // disconnectFromNpsn, the server link and the session flag stay unchanged.
        snsProvider.logout(context, listener);
    }

    /**
     * SNS와 NPSN과 연결을 종료한다.
     * @param context
     * @param snsType
     * @param listener NXAuthResult 를 리턴한다.
     */
    public void disconnectFromNpsn(Context context, final int snsType, final NPListener listener) {

        // Any type other than Facebook or Twitter ends here with UNSUPPORTED, before any session
        // check.
        final NPAuthPlugin snsProvider = getSnsProvider(snsType);
        if (snsProvider == null) {
            if (listener != null)
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type"));
            return;
        }

        final NXAuthResult snsResult = new NXAuthResult();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

        snsResult.result.type = snsType;
        snsResult.result.name = snsProvider.getServiceName();
        // The disconnect tag mirrors the connect tag in connectToNpsn, derived from the SNS type.
        snsResult.requestTag = NXToyRequestTag.getSNSDisconnectCodeFromSnsType(snsType);

        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();

        // 연동계정 해지시, 현재 로그인중인 계정 로그아웃 불가.
        if (snsType == currentLoginType) {
            ToyLog.d("Disconnect With NPSN. CurrentLoginType :" + currentLoginType + ", snsType :" + snsType);

            // The listener check wraps both filling and sending the result, since the result is
            // built only to be sent.
            if (listener != null) {
                snsResult.errorCode = NXToyErrorCode.SNS_DONT_DISCONNECT_LOGINED_SNS.getCode();
                snsResult.errorText = localeManager.getStringEx(R.string.npres_dont_disconnect_logined_sns, "");
                snsResult.errorDetail = "Do not logout logined sns";
                listener.onResult(snsResult);
            }

            return;
        }

        //SNS 연결 해지
        snsProvider.logout(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {

                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {  //싸패하는 경우
                    snsResult.errorCode = errorCode;
                    // On a plugin failure the raw plugin detail serves as both errorText and
                    // errorDetail; no localized text is used on this path.
                    snsResult.errorText = errorDetail;
                    snsResult.errorDetail = errorDetail;
                    if (listener != null) {
                        listener.onResult(snsResult);
                    }

                } else {
                    //연동 계정 정보를 서버와 연동한다.
                    NXToyUnlinkMemIDtoNPSNRequest request = new NXToyUnlinkMemIDtoNPSNRequest(snsType);
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult result) {
                            ToyLog.d("unlink result:" + result);

                            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                snsResult.errorCode = result.errorCode;
                                snsResult.errorText = result.errorText;
                                snsResult.errorDetail = result.errorDetail;
                            } else {
                                NXToySessionManager.getInstance().setSnsEnable(snsType, false);
                            }

                            if (listener != null) {
                                listener.onResult(snsResult);
                            }
                        }
                    });
                    // The flag is cleared only after the server confirms the unlink. The listener
                    // is called in onComplete whatever the result, and snsResult carries the
                    // server error when the unlink fails.
                }
            }
        });
    }

    /**
     * SNS에 연결된 유저의 정보를 얻어온다.
     *
     * @param snsType
     * @param activity
     * @param listener NXToyUserInfoResult 을 리턴한다.
     */
    public void getUserInfo(final int snsType, Activity activity, final NPListener listener) {

        // The result reaches the caller only through the listener, so with no listener the method
        // returns before any plugin is called.
        if (listener == null) {
            ToyLog.d("getUserInfo listener param is null.");
            return;
        }

        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // npsnUserInfo is allocated before the provider lookup, so failure replies also carry a
        // non-null user-info object.
        final NXToyUserInfoResult result = new NXToyUserInfoResult();
        result.result.npsnUserInfo = new NXToyUserInfo();
        result.requestTag = NXToyRequestTag.getSnsUserInfoCodeFromSnsType(snsType);

        // The legacy lookup accepts Google and VKontakte as well as Facebook and Twitter, so user
        // info is reachable for more types than connect or friends.
        NPAuthPlugin provider = getLegacySnsProvider(snsType);

        if (provider == null) {
            // With no provider, both errorText and errorDetail get the same localized user-info
            // failure message.
            result.errorCode = NXToyErrorCode.SNS_GET_USERINFO_FAILED.getCode();
            result.errorText = localeManager.getStringEx(R.string.npres_get_userinfo_fail, "");
            result.errorDetail = localeManager.getStringEx(R.string.npres_get_userinfo_fail, "");
            listener.onResult(result);
        } else {
            provider.getUserInfo(applicationContext, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    ToyLog.d("getUserInfo(sns) result.", "errorCode",errorCode, "errorDetail", errorDetail, "bundle", bundle);

                    // Three plugin-specific token-failure codes each get their own localized text;
                    // any other non-success code falls through to the generic branch, which uses
                    // the plugin detail as text.
                    if (errorCode == NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode()) {
                        result.errorCode = errorCode;
                        result.errorText = localeManager.getString(R.string.npres_fbgetting_access_token_failed);
                        result.errorDetail = errorDetail;
                        listener.onResult(result);

                    } else if (errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                        result.errorCode = errorCode;
                        result.errorText = localeManager.getString(R.string.npres_twitter_getting_access_token_failed);
                        result.errorDetail = errorDetail;
                        listener.onResult(result);

                    } else if (errorCode == NXToyErrorCode.VKONTAKTE_GET_ACCESSTOKEN_FAILED.getCode()) {
                        result.errorCode = errorCode;
                        result.errorText = localeManager.getString(R.string.npres_vkontakte_getting_access_token_failed);
                        result.errorDetail = errorDetail;
                        listener.onResult(result);

                    } else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorCode = errorCode;
                        result.errorText = errorDetail;
                        result.errorDetail = errorDetail;
                        listener.onResult(result);

                    } else { // Success

                        // On success the preallocated object is filled in place, so the result
                        // sent is the same object created before the plugin call.
                        NXToyUserInfo userInfo = result.result.npsnUserInfo;

                        userInfo.memType = snsType;
                        userInfo.subID = bundle.getString("KEY_ID");
                        userInfo.name = bundle.getString("KEY_PERSON_NAME");
                        userInfo.pictureUrl = bundle.getString("KEY_PICTURE_URL");
                        // The npsn comes from the current session, not from the plugin, so the SNS
                        // profile is tagged with the member who is signed in now.
                        userInfo.npsn = NXToySessionManager.getInstance().getSession().getNpsn();
                        userInfo.email = bundle.getString("KEY_EMAIL");
                        // Bundle.getInt returns 0 for an absent key, so gender and age-range
                        // limits read as 0 when the plugin leaves them out; string fields read as
                        // null instead.
                        userInfo.gender = bundle.getInt("KEY_GENDER");
                        userInfo.age_range_max = bundle.getInt("KEY_AGERANGE_MAX");
                        userInfo.age_range_min = bundle.getInt("KEY_AGERANGE_MIN");
                        userInfo.birthDay = bundle.getString("KEY_BIRTHDAY");
                        userInfo.firstName = bundle.getString("KEY_FIRSTNAME");
                        userInfo.middleName = bundle.getString("KEY_MIDDLENAME");
                        userInfo.lastName = bundle.getString("KEY_LASTNAME");
                        // Unlike the other strings, the two token fields default to an empty
                        // string when the plugin's bundle lacks them.
                        userInfo.thirdPartyToken = bundle.getString("KEY_ACCESSTOKEN", "");
                        userInfo.fbBizToken = bundle.getString("KEY_FB_BIZ_TOKEN", "");

                        listener.onResult(result);
                    }
                }
            });

        }
    }

    /**
     * 모든 sns들의 토큰정보를 얻어온다.
     *
     * @param activity
     * @param listener NXAuthTokenResult 을 리턴한다.
     */
    public void getTokenList(@NonNull final Activity activity, final NPListener listener) {
        // No listener means the results have nowhere to go, so no plugin is called.
        if (listener == null) {
            ToyLog.d("getTokenList listener param is null.");
            return;
        }

        final List<NPAuthPlugin> snsList = NXPProviderManager.getInstance().getAllSNSList();
        final NXAuthTokenResult tokenResult = new NXAuthTokenResult();

        tokenResult.requestTag = NXToyRequestTag.GetTokenList.getValue();
        // The list is created before any plugin runs, so the empty-provider reply and a reply
        // where every plugin failed both carry an empty, non-null list.
        tokenResult.result.list = new ArrayList<NXAuthToken>();

        // With no registered plugins the reply is sent at once, as nothing calls back.
        if (snsList.isEmpty()) {
            listener.onResult(tokenResult);
        } else {
            // Only plugin 0 is called here. The same listener object is then handed to each later
            // plugin, which makes the walk strictly one plugin at a time.
            final NPAuthPlugin sns = snsList.get(0);

            // Send getAccessToken request
            sns.getAccessToken(activity, new NPAuthListener() {
                // index lives in the anonymous listener and survives reuse, counting callbacks
                // received. Example with two plugins: the first callback raises index to 1, and
                // since 1 is not 2 plugin 1 is called; the second raises it to 2 and the listener
                // is answered.
                private int index = 0;

                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {

                    // A plugin that fails adds no token and no error entry; the overall reply
                    // never reports which plugin failed.
                    if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        NXAuthToken token = new NXAuthToken();

                        token.sns = bundle.getString("KEY_SNS_NAME");
                        token.accessToken = bundle.getString("KEY_ACCESSTOKEN");
                        token.secretToken = bundle.getString("KEY_SECRETTOKEN");

                        // Tokens follow plugin order, minus any that failed, so list positions do
                        // not map to plugin positions.
                        tokenResult.result.list.add(token);
                    }

                    ++index;

                    // The walk moves on only when a plugin calls back, so each plugin must call
                    // its listener exactly once for the final reply to be sent, and only once.
                    if (index != snsList.size()) {
                        NPAuthPlugin sns = snsList.get(index);
                        sns.getAccessToken(activity, this);
                    } else {
                        listener.onResult(tokenResult);
                    }
                }
            });
        }
    }

    /**
     * 모든 sns와의 연결상태를 알아온다.
     *
     * @param activity
     * @param listener NXAuthConnectionStatusListResult 을 리턴한다.
     */
    public void queryAllConnectionStatus(@NonNull final Activity activity, final NPListener listener) {

        if (listener == null) {
            ToyLog.d("getTokenList listener param is null.");
            return;
        }

        // Same sequential walk as getTokenList, using isConnect instead of getAccessToken.
        final List<NPAuthPlugin> snsList = NXPProviderManager.getInstance().getAllSNSList();
        final NXAuthConnectionStatusListResult result = new NXAuthConnectionStatusListResult();

        result.requestTag = NXToyRequestTag.GetSnsConnectionStatus.getValue();
        // Created up front so an empty provider list gives an empty, non-null list.
        result.result.list = new ArrayList<NXAuthConnectionStatus>();

        if (snsList.isEmpty()) {
            listener.onResult(result);
        } else {
            final NPAuthPlugin sns = snsList.get(0);
            sns.isConnect(activity, new NPAuthListener() {
                private int index = 0;

                @Override
                public void onResult(final int errorCode, final String errorDetail, final Bundle bundle) {
                    // A fresh status object per callback. Its name comes from the plugin at the
                    // current index, which is the plugin that just answered because only one call
                    // is outstanding at a time.
                    final NXAuthConnectionStatus status = new NXAuthConnectionStatus();

                    status.name = snsList.get(index).getServiceName();

                    // Connected (1) only when the plugin reports success and the session's enable
                    // flag, set by connectToNpsn and cleared on unlink, is also true. Example: the
                    // plugin still logged in but the server link failed gives 0.
                    if (status.name.equals("facebook")) {
                        status.type = NXToyLoginType.LoginTypeFaceBook.getValue();
                        status.isConnect = (errorCode == NXToyErrorCode.SUCCESS.getCode() &&
                                NXToySessionManager.getInstance().getSnsEnable(NXToyLoginType.LoginTypeFaceBook.getValue())) ? 1 : 0;

                    } else if (status.name.equals("twitter")) {
                        status.type = NXToyLoginType.LoginTypeTwitter.getValue();
                        status.isConnect = (errorCode == NXToyErrorCode.SUCCESS.getCode() &&
                                NXToySessionManager.getInstance().getSnsEnable(NXToyLoginType.LoginTypeTwitter.getValue())) ? 1 : 0;
                    }

                    // A plugin whose service name is neither "facebook" nor "twitter" still adds
                    // an entry, with its type and isConnect left unset by this code.
                    result.result.list.add(status);
                    ++index;

                    if (index != snsList.size()) {
                        NPAuthPlugin sns = snsList.get(index);
                        sns.isConnect(activity, this);
                    } else {
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * 유저의 친구목록을 얻어온다.
     * @param context
     * @param filterType  검색할 친구의 분류
     *                    게임친구일 경우 NXPSNSManager.FRIEND_FILTER_TYPE_FRIENDS
     *                    미초대된 친구일 경우 NXPSNSManager.FRIEND_FILTER_TYPE_INVITES
     * @param listener NXToyFriendsResult 을 리턴한다.:
     */
    public void getFriends(@NonNull final Context context, final String filterType, final NPListener listener) {
        // The login type is read before the listener check so the integration-test log always
        // records it.
        final int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        ToyLog.it(NXToyIntegrationTestCode.GetSNSFriendList, "Get SNS friend list.", "filterType", filterType, "SNSType", currentLoginType);

        if (listener == null) {
            ToyLog.d("getFriends(Context, String, NPListener) listener param is null!!");
            return;
        }

        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // This overload uses the current session's login type as the SNS. A guest session, or any
        // type other than Facebook or Twitter, gets no provider.
        final NPAuthPlugin snsProvider = getSnsProvider(currentLoginType);

        if (snsProvider == null) {
            // Every session type without a provider gets this reply with the detail "guest".
            NXToyFriendsResult result = new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_get_friend_failed), "guest");
            result.requestTag = NXToyRequestTag.GetFriends.getValue();
            listener.onResult(result);
            return;
        }

        // getFriendsAll is used, so this overload has no paging and ignores the plugin's hasNext
        // flag.
        snsProvider.getFriendsAll(applicationContext, new NPAuthFriendsListener() { //sns 친구목록 호출

            @Override
            public void onResult(final int errorCode, final String errorDetail, final boolean hasNext, final List<NPAuthUser> snsFriends) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyFriendsResult result = new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_get_friend_failed), errorDetail, NXToyRequestTag.GetFriends.getValue());
                    listener.onResult(result);
                    return;
                }

                // Only memIDs are sent, in plugin order. The server answers with npSNs in the same
                // order, and the loops below match the two lists by index.
                List<String> friends = new ArrayList<>();
                for (NPAuthUser userInfo : snsFriends) {
                    friends.add(userInfo.memID);
                }

                NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(currentLoginType, friends);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        ToyLog.d(result.toString());

                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXToyFriendsResult result2 = new NXToyFriendsResult(result.errorCode, result.errorText, result.errorDetail);
                            listener.onResult(result2);

                        } else {
                            // On success the postman is expected to deliver an NXToyNPSNsResult
                            // for this request type; the cast depends on that.
                            NXToyNPSNsResult npsnsResult = (NXToyNPSNsResult) result;

                            NXToyFriendsResult friendsResult = new NXToyFriendsResult();
                            friendsResult.result.friends = new ArrayList<NXToyUserInfo>();
                            friendsResult.result.invites = new ArrayList<NXToyUserInfo>();

                            List<Long> npSNCodes = npsnsResult.result.npSNs;
                            // The lists are matched by index, so any length difference makes every
                            // pairing unreliable. Example: 3 SNS friends but 2 codes aborts with
                            // the mismatch error instead of pairing the wrong people.
                            if (npSNCodes.size() != snsFriends.size()) {
                                ToyLog.e("mismatch friend size from server");
                                NXToyFriendsResult mismatchResult = new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_mismatch_friend_size), "");
                                listener.onResult(mismatchResult);
                                return;
                            }

                            // A code of 0 means the SNS friend has no linked account (an invite
                            // candidate), and a positive code is a game friend. Example: filter
                            // "friends" with codes [0, 42] skips the first and puts the second in
                            // friends. A null or unknown filter skips nothing, so both lists are
                            // filled.
                            for (int i = 0; i < npSNCodes.size(); i++) {
                                long npSNCode = npSNCodes.get(i);

                                //원하는 친구정보가 아닐경우 제외할것
                                if ((FRIEND_FILTER_TYPE_FRIENDS.equalsIgnoreCase(filterType) && npSNCode == 0) || //게임친구만 검색
                                        (FRIEND_FILTER_TYPE_INVITES.equalsIgnoreCase(filterType) && npSNCode > 0) //미초대 친구만 검색
                                        ) {
                                    continue;
                                }

                                NPAuthUser userInfo = snsFriends.get(i);
                                NXToyUserInfo friendUserInfo = makeFriendUserInfo(userInfo, npSNCode, currentLoginType);
                                // After filtering, the same rule sorts each friend into a list:
                                // zero goes to invites, any other code to friends.
                                if (npSNCode == 0)
                                    friendsResult.result.invites.add(friendUserInfo); // 미초대친구.
                                else
                                    friendsResult.result.friends.add(friendUserInfo); // 게임친구.
                            }

                            listener.onResult(friendsResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * sns type 에 해당하는 유저의 친구목록을 얻어온다.
     *
     * @param context
     * @param snsType
     * @param nextPage  더보기 여부 0:처음 1:다음페이지
     * @param filterType  검색할 친구의 분류
     *                    게임친구일 경우 NXPSNSManager.FRIEND_FILTER_TYPE_FRIENDS
     *                    미초대된 친구일 경우 NXPSNSManager.FRIEND_FILTER_TYPE_INVITES
     * @param listener NXToyFriendsResult 을 리턴한다.
     */
    public void getFriends(@NonNull final Context context, final int snsType, final int nextPage, final String filterType, final NPListener listener) {
        // Unlike the overload above, the SNS is explicit here and nextPage drives paging through
        // getFriends instead of getFriendsAll.
        ToyLog.it(NXToyIntegrationTestCode.GetSNSFriendList, "Get SNS friend list.", "filterType", filterType, "SNSType", snsType);

        if (listener == null) {
            ToyLog.d("getFriends listener param is null!!");
            return;
        }

        final NPAuthPlugin snsProvider = getSnsProvider(snsType);
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // The no-provider reply matches the other overload, but with the request tag set.
        if (snsProvider == null) {
            listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_get_friend_failed), "guest", NXToyRequestTag.GetFriends.getValue()));

            // 페이스북은 미초대친구를 지원하지 않는다.
        } else if (FRIEND_FILTER_TYPE_INVITES.equals(filterType)) {
            // Facebook gives no non-playing friends for invites, so this combination fails with
            // FACEBOOK_NOT_SUPPORT before any plugin call.
            if (snsType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
                //해당sns에서 미초대친구를 지원하지 않을으므로 에러를 발생시켜야한다.
                listener.onResult(new NXToyFriendsResult(NXToyErrorCode.FACEBOOK_NOT_SUPPORT.getCode(), localeManager.getString(R.string.npres_get_friend_failed)));
            } else { // sns 친구목록 요청
                // nextPage greater than 0 asks the plugin for the following page; 0 (or a negative
                // value) asks for the first.
                snsProvider.getFriends(applicationContext, nextPage > 0, new NPAuthFriendsListener() {
                    @Override
                    public void onResult(final int errorCode, final String errorDetail, final boolean hasNext, final List<NPAuthUser> snsFriends) {

                        // Only the Twitter token failure gets its own localized text on this path;
                        // every other failure becomes GET_FRIENDS_FAILED with the plugin detail.
                        if (errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                            NXToyFriendsResult result = new NXToyFriendsResult(errorCode, localeManager.getString(R.string.npres_twitter_getting_access_token_failed), errorDetail);
                            listener.onResult(result);
                            return;

                        } else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXToyFriendsResult result = new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_get_friend_failed), errorDetail);
                            listener.onResult(result);
                            return;
                        }

                        // The memIDs keep plugin order, so the server's codes can be matched back
                        // by index.
                        ArrayList<String> friends = new ArrayList<String>();
                        for (NPAuthUser userInfo : snsFriends) {
                            friends.add(userInfo.memID);
                        }

                        NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(snsType, friends); // 해당 친구들의 NPSN구하기

                        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                ToyLog.d(result.toString());

                                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    listener.onResult(new NXToyFriendsResult(result.errorCode, result.errorText, result.errorDetail));

                                } else {
                                    NXToyNPSNsResult friendsIndexResult = (NXToyNPSNsResult) result;
                                    // linkWithSNS maps an SNS memID to npsn codes linked to that
                                    // SNS account through other members. It may be null, and the
                                    // checks below allow for that.
                                    Map<String, List<Long>> linkWithSNS = friendsIndexResult.result.linkWithSNS;
                                    List<Long> npSNCodes = friendsIndexResult.result.npSNs;

                                    NXToyFriendsResult friendsResult = new NXToyFriendsResult();
                                    friendsResult.requestTag = NXToyRequestTag.GetFriends.getValue();
                                    friendsResult.result.friends = new ArrayList<NXToyUserInfo>();
                                    friendsResult.result.invites = new ArrayList<NXToyUserInfo>();

                                    // Index alignment check, as in the other overload: a length
                                    // mismatch aborts with the mismatch error.
                                    if (npSNCodes.size() != snsFriends.size()) {
                                        ToyLog.e("mismatch friend size from server");
                                        NXToyFriendsResult mismatchResult = new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_mismatch_friend_size), "");
                                        listener.onResult(mismatchResult);
                                        return;
                                    }
                                    for (int i = 0; i < npSNCodes.size(); i++) {
                                        long npsnCode = npSNCodes.get(i);

                                        // Here any code of 0 or below counts as not playing. The
                                        // friends list is left empty on this branch, and only
                                        // invites are filled.
                                        if (npsnCode <= 0) {
                                            NPAuthUser userInfo = snsFriends.get(i);
                                            // 다른 계정으로 연동된 npsn이 없는 경우만 미초대친구로 추가한다.
                                            if (linkWithSNS == null || linkWithSNS.get(userInfo.memID) == null) {

                                                NXToyUserInfo friendUserInfo = makeFriendUserInfo(userInfo, npsnCode, snsType);
                                                friendsResult.result.invites.add(friendUserInfo);
                                            }
                                        }
                                    }

                                    // The plugin's paging flag is passed on as 1 or 0 so the
                                    // caller knows whether to ask again with nextPage greater than
                                    // 0.
                                    friendsResult.result.hasNext = hasNext ? 1 : 0;
                                    listener.onResult(friendsResult);
                                }
                            }
                        });
                    }
                });
            }
            // 게임친구목록을 얻어와야할경우
        } else if (FRIEND_FILTER_TYPE_FRIENDS.equals(filterType)) {
            snsProvider.getFriends(applicationContext, nextPage > 0, new NPAuthFriendsListener() {
                @Override
                public void onResult(final int errorCode, final String errorDetail, final boolean hasNext, final List<NPAuthUser> snsFriends) {
                    // Three tiers of failure: Facebook and Twitter token failures keep their own
                    // code and get specific localized texts, and anything else becomes
                    // GET_FRIENDS_FAILED.
                    if (errorCode == NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode()) {
                        NXToyFriendsResult result = new NXToyFriendsResult(errorCode, localeManager.getString(R.string.npres_fbgetting_access_token_failed), errorDetail);
                        listener.onResult(result);
                        return;

                    } else if (errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                        NXToyFriendsResult result = new NXToyFriendsResult(errorCode, localeManager.getString(R.string.npres_twitter_getting_access_token_failed), errorDetail);
                        listener.onResult(result);
                        return;

                    } else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        NXToyFriendsResult result = new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_get_friend_failed), errorDetail);
                        listener.onResult(result);
                        return;
                    }

                    // memIDs go to the server in plugin order; the reply is matched by index
                    // below.
                    ArrayList<String> friends = new ArrayList<String>();
                    for (NPAuthUser userInfo : snsFriends) {
                        friends.add(userInfo.memID);
                    }

                    NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(snsType, friends);

                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult result) {
                            ToyLog.d(result.toString());

                            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                NXToyFriendsResult result2 = new NXToyFriendsResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.GetFriends.getValue());
                                listener.onResult(result2);

                            } else {
                                NXToyNPSNsResult npsnsResult = (NXToyNPSNsResult) result;
                                // Same optional memID-to-linked-npsn map as in the invites branch.
                                Map<String, List<Long>> linkWithSNS = npsnsResult.result.linkWithSNS;
                                List<Long> npSNCodes = npsnsResult.result.npSNs;

                                NXToyFriendsResult friendsResult = new NXToyFriendsResult();
                                friendsResult.requestTag = NXToyRequestTag.GetFriends.getValue();
                                friendsResult.result.friends = new ArrayList<NXToyUserInfo>();
                                friendsResult.result.invites = new ArrayList<NXToyUserInfo>();

                                // A length mismatch aborts the whole page rather than returning a
                                // partial list.
                                if (npSNCodes.size() != snsFriends.size()) {
                                    ToyLog.e("mismatch friend size from server");
                                    NXToyFriendsResult mismatchResult = new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_mismatch_friend_size), "");

                                    listener.onResult(mismatchResult);
                                    return;
                                }

                                for (int i = 0; i < npSNCodes.size(); i++) {
                                    long npsnCode = npSNCodes.get(i);

                                    NPAuthUser userInfo = snsFriends.get(i);
                                    // A user-info object is built for every friend, even those
                                    // with code 0, because it also serves as the template for the
                                    // linked-account copies below.
                                    NXToyUserInfo friendUserInfo = makeFriendUserInfo(userInfo, npsnCode, snsType);

                                    // Only a nonzero code adds the friend directly; a code-0
                                    // friend can still appear through the linked entries.
                                    if (npsnCode != 0) {
                                        friendsResult.result.friends.add(friendUserInfo);
                                    }

                                    // 같은 SNS 계정에 연동된 다른 npsn들도 게임친구로 추가한다.
                                    if (linkWithSNS != null && linkWithSNS.get(userInfo.memID) != null) {
                                        List<Long> linkedNpsnCodes = linkWithSNS.get(userInfo.memID);

                                        for (Long npSNCode : linkedNpsnCodes) {
                                            NXToyUserInfo toyFriendUserInfo = new NXToyUserInfo();

                                            // The copy keeps the SNS profile fields, and only npsn
                                            // is replaced, so each linked entry shows the same
                                            // person under a different npsn.
                                            toyFriendUserInfo.copyFrom(friendUserInfo);
                                            toyFriendUserInfo.npsn = npSNCode;
                                            friendsResult.result.friends.add(toyFriendUserInfo);
                                        }
                                    }
                                }

                                friendsResult.result.hasNext = hasNext ? 1 : 0;
                                listener.onResult(friendsResult);
                            }
                        }
                    });
                }
            });

            // 지원하지 않는 필터타입일경우
        } else {
            // Any filter other than the two constants, null included, is answered at once with
            // "not supported filter type" and no plugin call.
            listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(), localeManager.getString(R.string.npres_get_friend_failed), "not supported filter type", NXToyRequestTag.GetFriends.getValue()));
        }
    }

    /**
     * facebook 계정을 사용하여 특정유저들을 게임에 초대한다.
     *
     * @param activity
     * @param snsType SNS Type
     * @param ids
     * @param message
     * @param url
     * @param listener
     */
    public void invite(@NonNull final Activity activity, int snsType, List<String> ids, String message, String url, final NPListener listener) {
        // The Facebook provider is fetched directly rather than through getSnsProvider.
        NPFacebook facebookProvider = NXPProviderManager.getInstance().getFacebookProvider();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        NXToyResult itemResult = new NXToyResult();

        if (facebookProvider == null) {
            if (listener != null) {
                // A missing provider yields SNS_INVITE_FAILED, and the user-info failure text is
                // used for both text and detail.
                itemResult.errorCode = NXToyErrorCode.SNS_INVITE_FAILED.getCode();
                itemResult.errorText = localeManager.getString(R.string.npres_get_userinfo_fail);
                itemResult.errorDetail = localeManager.getString(R.string.npres_get_userinfo_fail);
                listener.onResult(itemResult);
            }
        } else {
            facebookProvider.invite(activity, ids, message, url, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    // The listener is checked only when the plugin answers, so the invite is sent
                    // to the plugin even with no listener.
                    if (listener == null) {
                        ToyLog.d("sns invite listener param is null");
                    } else {
                        // A new result is built inside the callback. The plugin's code passes
                        // through, and its detail fills both text and detail.
                        NXToyResult itemResult = new NXToyResult();
                        itemResult.errorCode = errorCode;
                        itemResult.errorText = errorDetail;
                        itemResult.errorDetail = errorDetail;
                        listener.onResult(itemResult);
                    }
                }
            });
        }
    }

    /**
     * Maps a plugin friend record to the account user-info model. memID is copied into both subID
     * and memID, and no email or token fields are set.
     */
    private NXToyUserInfo makeFriendUserInfo(NPAuthUser userInfo, long npSNCode, int snsType) {
        NXToyUserInfo friendUserInfo = new NXToyUserInfo();

        // npsn is the server's code for this friend: 0 for none, or a linked account's code.
        friendUserInfo.npsn = npSNCode;
        friendUserInfo.subID = userInfo.memID;
        friendUserInfo.memID = userInfo.memID;
        friendUserInfo.name = userInfo.name;
        friendUserInfo.gender = userInfo.gender;
        friendUserInfo.pictureUrl = userInfo.pictureURL;
        friendUserInfo.age_range_max = userInfo.agerangeMax;
        friendUserInfo.age_range_min = userInfo.agerangeMin;
        friendUserInfo.birthDay = userInfo.birthDay;
        // memType records which SNS the friend came from, using the same numbering as login types.
        friendUserInfo.memType = snsType;
        friendUserInfo.firstName = userInfo.firstName;
        friendUserInfo.lastName = userInfo.lastName;
        return friendUserInfo;
    }

    /**
     * Public lookup that returns a plugin only for Facebook and Twitter login types and null for
     * every other type. Connect, disconnect and friend methods all depend on this limit.
     */
    @Nullable
    public NPAuthPlugin getSnsProvider(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
        case LoginTypeFaceBook:
        case LoginTypeTwitter:
            // The int type is passed back to the provider manager unchanged; the enum is used only
            // to pick the case.
            return NXPProviderManager.getInstance().getProvider(loginType);
        }

        return null;
    }

    /**
     * Broader lookup that also admits Google and VKontakte; only getUserInfo uses it.
     */
    @Nullable
    private NPAuthPlugin getLegacySnsProvider(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
        case LoginTypeFaceBook:
        case LoginTypeTwitter:
        case LoginTypeGoogle:
        case LoginTypeVKontakte:
            return NXPProviderManager.getInstance().getProvider(loginType);
        }

        return null;
    }


    /**
     * perms and type go unchanged to the Facebook plugin; the reply is tagged RequestPermissions
     * on every path.
     */
    public void fbAddPermission(Activity activity, List<String> perms,
            int type, final NPListener listener) {
        final NPFacebook facebookProvider = NXPProviderManager.getInstance()
                .getFacebookProvider();

        if (facebookProvider == null) {
            if (listener != null) {
                // No Facebook provider gives UNSUPPORTED, tagged so the caller can match it to
                // this request.
                listener.onResult(new NXToyResult(
                        NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type",
                        "Unsupported type", NXToyRequestTag.RequestPermissions.getValue()));
            }

            return;
        }

        facebookProvider.addPermission(activity, perms, type,
                new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorDetail,
                            Bundle bundle) {
                        // The permission request still goes to the plugin when the listener is
                        // null; only the reply is dropped.
                        if (listener == null) {
                            ToyLog.d("fbAddPermission listener param is null");
                            return;
                        }
                        // A failure gets a fixed English text and success an empty one; the
                        // plugin's detail is passed through in both cases.
                        String errorText = (errorCode != NXToyErrorCode.SUCCESS
                                .getCode()) ? "Please agree permission" : "";
                        NXToyResult res = new NXToyResult(errorCode, errorText,
                                errorDetail);
                        res.requestTag = NXToyRequestTag.RequestPermissions.getValue();
                        listener.onResult(res);
                    }
                });
    }

    /**
     * Analytics pass-through: with no Facebook provider the call is only logged, and there is no
     * listener, so the caller is never told.
     */
    public void fbLogPurchase(Double purchaseAmount, String currency, String jsonparams){
        final NPFacebook facebookProvider = NXPProviderManager.getInstance()
                .getFacebookProvider();

        if (facebookProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }

        facebookProvider.logPurchase(purchaseAmount, currency, jsonparams);
    }

    /**
     * Same pattern as fbLogPurchase: delegates to the plugin, or logs and returns when Facebook is
     * absent.
     */
    public void fbLogEvent(final String eventName){
        final NPFacebook facebookProvider = NXPProviderManager.getInstance()
                .getFacebookProvider();

        if (facebookProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }

        facebookProvider.logEvent(eventName);
    }

    /**
     * Overload that adds a parameter string, passed through unchanged.
     */
    public void fbLogEvent(final String eventName, final String jsonparams){
        final NPFacebook facebookProvider = NXPProviderManager.getInstance()
                .getFacebookProvider();

        if (facebookProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }

        facebookProvider.logEvent(eventName, jsonparams);
    }

    /**
     * Overload that adds a numeric value to sum, passed through unchanged.
     */
    public void fbLogEvent(final String eventName, final double valueToSum){
        final NPFacebook facebookProvider = NXPProviderManager.getInstance()
                .getFacebookProvider();

        if (facebookProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }

        facebookProvider.logEvent(eventName, valueToSum);
    }

    /**
     * Overload that takes both the value and the parameter string.
     */
    public void fbLogEvent(final String eventName, final double valueToSum, final String jsonparams){
        final NPFacebook facebookProvider = NXPProviderManager.getInstance()
                .getFacebookProvider();

        if (facebookProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }

        facebookProvider.logEvent(eventName, valueToSum, jsonparams);
    }

    /**
     * Forwards the application object to the Facebook plugin, or only logs when the provider is
     * absent.
     */
    public void fbActivateApp(Application application){
        final NPFacebook facebookProvider = NXPProviderManager.getInstance()
                .getFacebookProvider();

        if (facebookProvider == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }

        facebookProvider.activateApp(application);
    }

    /**
     * Asks the Facebook plugin for deferred app-link data and returns it as an
     * NXToyAppLinkDataResult tagged FetchDeferredAppLink.
     */
    public void fbFetchDeferredAppLink(@NonNull Context context, final NPListener listener){
        final NPFacebook facebookProvider = NXPProviderManager.getInstance().getFacebookProvider();

        if (facebookProvider == null) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        "Unsupported type", "Unsupported type", NXToyRequestTag.FetchDeferredAppLink.getValue()));
            }
            return;
        }

        facebookProvider.fetchDeferredAppLinkData(context, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorText, Bundle bundle) {

                        // The plugin's text is used as both errorText and errorDetail.
                        NXToyAppLinkDataResult result = new NXToyAppLinkDataResult(errorCode, errorText, errorText);
                        result.requestTag = NXToyRequestTag.FetchDeferredAppLink.getValue();

                        //appLinkData가 있을경우
                        if(errorCode == NXToyErrorCode.SUCCESS.getCode()){
                            // The URL is read only on success. Bundle.getString returns null for
                            // an absent key, so a success without KEY_URL gives a null url.
                            String url = bundle.getString("KEY_URL");
                            result.result.url = url;
                        }

                        // The plugin is asked even with no listener; only the reply is dropped.
                        if (listener != null)
                            listener.onResult(result);
                    }
                });
    }

    /**
     * fb 에 공유한다.
     */
    public void fbShare(final Activity activity, final String title, final String description, final String contentUrl, final String imageUrl, final NPListener listener) {
        final NPFacebook facebookProvider = NXPProviderManager.getInstance().getFacebookProvider();

        if (facebookProvider == null) {
            if (listener != null) {
                // Missing provider gives UNSUPPORTED with the share tag, so the caller's listener
                // still hears back.
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.ShareFacebook.getValue()));
            }

            return;
        }

        // Title, description and both URLs pass through unchanged; the reply copies the plugin's
        // code and uses its text for both text and detail.
        facebookProvider.share(activity, null, title, description, contentUrl, imageUrl, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle bundle) {
                if (listener != null) {
                    NXToyResult res = new NXToyResult(errorCode, errorText, errorText);
                    res.requestTag = NXToyRequestTag.ShareFacebook.getValue();
                    listener.onResult(res);
                }
            }
        });
    }

    /**
     * Facebook에 이미지를 공유한다
     * @param activity
     * @param image
     * @param listener
     */
    public void fbShareImage(Activity activity, Bitmap image, final NPListener listener) {
        final NPFacebook facebookProvider = NXPProviderManager.getInstance().getFacebookProvider();

        if (facebookProvider == null) {
            if (listener != null) {
                // Same UNSUPPORTED reply as fbShare, but with the image-share tag.
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.ShareImageFacebook.getValue()));
            }

            return;
        }

        // The plugin already answers with an NXToyResult, so that same object is forwarded after
        // its request tag is overwritten.
        facebookProvider.shareImage(activity, image, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (listener != null) {

                    result.requestTag = NXToyRequestTag.ShareImageFacebook.getValue();
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Returns the plugin's raw friend list without any server lookup, so no npsn codes and no
     * friends/invites split.
     */
    public void fbGetFriends(@NonNull final Context context, int nextPage, final NPListener listener) {
        NPFacebook facebookProvider = NXPProviderManager.getInstance().getFacebookProvider();

        if (facebookProvider == null) {
            if (listener != null)
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.GetFriends.getValue()));

            return;
        }

        final Context applicationContext = context.getApplicationContext();
        // nextPage greater than 0 asks the plugin for the next page; 0 asks for the first.
        facebookProvider.getFriends(applicationContext, nextPage > 0, new NPAuthFriendsListener() {
            @Override
            public void onResult(final int errorCode, final String errorDetail, final boolean hasNext, final List<NPAuthUser> friends) {
                if (listener == null) {
                    ToyLog.d("fbGetFriends listener param is null");
                } else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // On failure the plugin's code and detail pass through, with the localized
                    // friend-failure message as text.
                    String errorText = NXToyLocaleManager.getInstance(applicationContext).getStringEx(R.string.npres_get_friend_failed, "");
                    NXToyMapResult result = new NXToyMapResult(errorCode, errorText, errorDetail);
                    result.requestTag = NXToyRequestTag.GetFriends.getValue();
                    listener.onResult(result);
                } else {
                    NXToyMapResult result = new NXToyMapResult();
                    result.requestTag = NXToyRequestTag.GetFriends.getValue();
                    // The map holds the NPAuthUser list under "friends" and the paging flag as 1
                    // or 0 under "hasNext".
                    result.result.put("friends", friends);
                    result.result.put("hasNext", hasNext ? 1 : 0);
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Forwards the debug flag to the Facebook plugin, or only logs when the provider is absent.
     */
    public void fbSetIsDebugEnabled(boolean enabled) {
        NPFacebook facebookProvider = NXPProviderManager.getInstance().getFacebookProvider();

        if(facebookProvider == null) {
            ToyLog.d("Unsupported type. Facebook provider not found.");
            return;
        }

        facebookProvider.setIsDebugEnabled(enabled);
    }
}
