/*
 * Account plugin that logs in through a login dialog and server sign-in request. It stores the
 * JSON login result in the plugin preferences, and that stored string alone decides isConnect and
 * isConnected. A separate "nxinfo" preference file remembers the last account id so the login and
 * sign-in dialogs can be prefilled. Sign-up runs either in an in-app web view or in an external
 * browser, chosen by a preference flag. Membership withdrawal uses a web page that reports back
 * through custom scheme actions. Web-view callbacks are moved onto the main thread by a private
 * helper backed by a lazily created Handler.
 */
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComLoginDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComSearchIDPWDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog;
import kr.co.callalin.android.sns.nxcom.ui.NXPNXComSignInDialog;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForNXKRealNameAuthenticationRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 넥슨계정 플러그인.
 */
public class NPNexonCom extends NPAuthPlugin implements NXPSignIn, NPNXComLoginDialog.NPNexonComDialogEvent {

    /**
     * Bundle key under which login results and the in-app sign-up close callback carry the account
     * id.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    /**
     * Key in the base plugin preferences holding the JSON login result. logout removes it, and
     * isConnect and isConnected treat an empty value as not connected.
     */
    private static final String NPSNS_PREF_NXCOM = "nxcom";
    /**
     * Bundle keys for the JSON session and the JSON server result that nexonComLogin and
     * prepareNexonAuth hand back.
     */
    public static final String KEY_TOY_SESSION = "toysession";
    public static final String KEY_TOY_RESULT = "toyresult";

    /**
     * Preference file and key of the remembered account id, kept apart from the plugin preferences
     * so logout does not clear it.
     */
    private static final String NEXON_COM_SHARED_PREFERENCE_NAME = "nxinfo";
    private static final String NEXON_ACCOUNT_ID_SHARED_KEY = "nxid";
    /**
     * Opened once in the constructor and used by the account-id cache methods.
     */
    private SharedPreferences shardPref = null;

    /**
     * Returned by getServiceName. The field is not final, so it can be reassigned at runtime.
     */
    public static String SERVICE_NAME = "nexon";

    /**
     * Created on the first login and reused after that. It is handed to every login dialog.
     */
    public NPGoogleSignIn googleSignIn;
    /**
     * Main-looper Handler, created on first use by getMainLooperHandler.
     */
    private Handler handler;

    public NPNexonCom(Context context) {
        super(context);
        shardPref =  context.getSharedPreferences(NEXON_COM_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void login(final Activity parent, final NPAuthListener listener) {

        if(googleSignIn == null)
        {
            googleSignIn = new NPGoogleSignIn(parent);
        }

        // The dialog is prefilled with the cached account id, which is "" when none has been
        // stored. It calls back into this object through the NPNexonComDialogEvent methods below.
        NPNXComLoginDialog dlg = NPNXComLoginDialog.newInstance(parent,getCachedNexonAccountId(), extraData);
        dlg.setEventHandler(this);
        dlg.setResultListener(new NPAuthListener() {

            @Override
            public void onResult(int errorCode, String errorMessage, Bundle resultData) {
                // The dialog must supply a non-null bundle holding KEY_TOY_RESULT, because the
                // result is parsed before its error code is read.
                String toyResultString = resultData.getString(KEY_TOY_RESULT);
                NXToyLoginResult result = NXJsonUtil.fromObject(toyResultString, NXToyLoginResult.class);
                // Only a successful login stores the raw JSON, which makes isConnected true, and
                // refreshes the cached id. The listener is informed in every case.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // 값을 저장
                    NPNexonCom.this.getEditor().putString(NPSNS_PREF_NXCOM, toyResultString).commit();

                    String nexonAccountId = resultData.getString(KEY_NEXON_ACCOUNT_ID, null);
                    if (NXStringUtil.isNotNull(nexonAccountId)) {
                        cacheNexonAccountId(nexonAccountId);
                    }
                }

                // The dialog's own errorCode and bundle are forwarded as they are, not the code
                // parsed from the JSON.
                if (listener != null) listener.onResult(errorCode, errorMessage, resultData);
            }
        });
        dlg.setGoogleSignIn(googleSignIn);
        dlg.showDialog(parent, "NPNXComLoginDialog");
    }

    @Override
    public void logout(final Context applicationContext, final NPAuthListener listener) {
        // commit() writes synchronously, so isConnected already returns false when the listener
        // below runs.
        NPNexonCom.this.getEditor().remove(NPSNS_PREF_NXCOM).commit();
        if (listener != null) listener.onResult(0, null, null);
    }

    @Override
    public void getUserInfo(Context applicationContext, final NPAuthListener listener) {
        // The "user info" is only the connection state. The listener receives 0 or
        // CODE_NOT_SUPPORT with a null bundle.
        isConnect(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int ret, String message, Bundle conntectResult) {
                listener.onResult(ret, message, conntectResult);
            }
        });
    }

    @Override
    public void getFriends(Context applicationContext, boolean firstScene, NPAuthFriendsListener listener) {
        // The friend list is not supported, so this always answers CODE_NOT_SUPPORT with no data.
        listener.onResult(CODE_NOT_SUPPORT,null,false,null);
    }

    @Override
    public void getAccessToken(Context applicationContext, NPAuthListener listener) {
        // Always succeeds with empty token strings under the two keys, because this plugin keeps
        // no token of its own.
        Bundle returnBundle = new Bundle();
        returnBundle.putString("KEY_ACCESSTOKEN", "");
        returnBundle.putString("KEY_SECRETTOKEN", "");

        listener.onResult(0,null,returnBundle);
    }

    @Override
    public void isConnect(Context applicationContext, final NPAuthListener listener) {
        // A missing key reads as "", and the same empty check as isConnected decides the answer.
        String result = NPNexonCom.this.getPref().getString(NPSNS_PREF_NXCOM, "");
        if (NXStringUtil.isNull(result)) {
            listener.onResult(CODE_NOT_SUPPORT, null, null);
            return;
        }
        listener.onResult(0, null, null);
    }

    @Override
    public boolean isConnected() {
        return NXStringUtil.isNotNull(getPref().getString(NPSNS_PREF_NXCOM, ""));
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /********************************************************************************************/
    // LOGIN 스크린 UI 관련 기능
    /********************************************************************************************/

    private void cacheNexonAccountId(String nexonId) {
        shardPref.edit().putString(NEXON_ACCOUNT_ID_SHARED_KEY, nexonId).apply();
    }

    /**
     * Returns "" when no id has been remembered. Callers pass that on to dialogs and bundles
     * unchanged.
     */
    private String getCachedNexonAccountId() {
        return shardPref.getString(NEXON_ACCOUNT_ID_SHARED_KEY, "");
    }

    /**
     * 로그인
     *
     * @param nxid     넥슨아이디
     * @param password 넥슨패스워드
     * @param listener
     */
    public void nexonComLogin(final Activity activity, String nxid, char[] password, final NXToySession session, final NPAuthListener listener) {
        // Both device UUIDs must be present. If either is missing, the listener gets INVALID_ARGS
        // and no request is sent.
        String szuuid = null;
        String szuuid2 = null;
        NXToyCommonPreferenceController mSharedStoreController = NXToyCommonPreferenceController.getInstance();
        szuuid = mSharedStoreController.getUUID();
        szuuid2 = mSharedStoreController.getUUID2();
        if (NXStringUtil.isNull(szuuid) || NXStringUtil.isNull(szuuid2)) {
            listener.onResult(NXToyErrorCode.INVALID_ARGS.getCode(), "UUID is null", null);
            return;
        }

        // Only a guest session sends its own npsn. Any other session type sends "0".
        String npsn = "0";
        if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue())
            npsn = String.valueOf(session.getNpsn());


        // The password array is passed into the request. The id doubles as the optional body's
        // account field.
        final NXToySignInRequest signInRequest = new NXToySignInRequest(npsn, nxid, password, szuuid, szuuid2, NXToyLoginType.LoginTypeNXCom.getValue(), new NXToySignInRequestOptionalBody(activity, nxid, null));

        // 서버에 전송시작
        NXToyRequestListener nxtoyListener = new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                Bundle resultBundle = new Bundle();

                // Assumes the request always completes with an NXToyLoginResult.
                NXToyLoginResult loginResult = (NXToyLoginResult) result;

                // On success the caller's session object is updated in place with the new npsn,
                // token, key and login type. The email id is set only when the account id passes
                // the email check.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                    NXToyLoginResult.ResultSet resultset = loginResult.result;

                    session.setNpsn(resultset.npSN);
                    session.setNPToken(resultset.npToken);
                    session.setUMKey(resultset.umKey);
                    session.setType(NXToyLoginType.LoginTypeNXCom.getValue());
                    session.setAccountId(nxid);
                    if (NXStringUtil.isValidEmail(nxid)) {
                        session.setEmailId(nxid);
                    }
                }

                // For these two server codes the credentials are kept on the session as pending
                // auth info, so a later step can resume the sign-in.
                NXToyErrorCode errCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);

                switch (errCode) {
                    case USING_NPSN_USER_NEED_RESOLVE:
                    case WITHDRAWAL_PROCESSING_BY_THE_USER: {
                        // 탈퇴 중인 유저이면 UserData를 전달해준다.
                        NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), nxid, password, nxid);
                        session.setPendingAuthInfo(authenticationInfo);
                        break;
                    }

                }

                // The result and the updated session are serialized before the password array is
                // filled with '\0' and the listener is called. The caller must not reuse that
                // array once the server has answered.
                resultBundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                resultBundle.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));

                // password 삭제
                Arrays.fill(password, '\0');

                listener.onResult(result.errorCode, result.errorText, resultBundle);
            }
        };

        // Sends the request asynchronously. Everything above runs in onComplete.
        NXToyRequestPostman.getInstance().postRequest(signInRequest, nxtoyListener);
    }

    public void showSignUpDialog(Activity activity, NPAuthListener listener) {

        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        // The flag picks the in-app web view, where the listener gets the cached id on close.
        // Otherwise the external browser opens and the listener is not used.
        if (prefs.getUseGbKrpc()) {
            // 웹뷰에서 회원가입을 오픈.
            nxcomSignupInAppWebview(activity, listener);
        } else {
            // 브라우저로 회원가입 웹이동.
            nxcomSignupInBrowser(activity, prefs.getNxkATL());
        }
    }

    public void showSearchIDDialog(Activity activity) {
        ToyLog.d("Search ID");
        // The last argument selects the mode: 0 for the id search here, 1 for the password search
        // below. Results are ignored.
        NPNXComSearchIDPWDialog dlg = NPNXComSearchIDPWDialog.newInstance(activity, extraData, 0);
        dlg.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle result) {
            }
        });
        dlg.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    public void showSearchPasswordDialog(Activity activity) {
        ToyLog.d("Search PW");
        NPNXComSearchIDPWDialog dlg = NPNXComSearchIDPWDialog.newInstance(activity, extraData, 1);
        dlg.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle result) {
            }
        });
        dlg.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    /**
     * 넥슨실명인증 수행전 인증정보체크
     *
     * @param session  NXToySession
     * @param listener NPAuthListener
     */
    public void prepareNexonAuth(final Activity activity, final NXToySession session, final NPAuthListener listener) {
        // 서버에 전송시작
        NXToyRequestListener nxtoyListener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Assumes the result is an NXToyNXKEncryptResult. It is forwarded only as JSON
                // under KEY_TOY_RESULT, together with the server's code and text.
                NXToyNXKEncryptResult nxkresult = (NXToyNXKEncryptResult) result;
                Bundle resultBundle = new Bundle();
                resultBundle.putString(NPNexonCom.KEY_TOY_RESULT, NXJsonUtil.toJsonString(nxkresult));
                listener.onResult(result.errorCode, result.errorText, resultBundle);
            }
        };

        // The session supplies the request's parameters. The listener above runs when the server
        // answers.
        NXToyEncryptForNXKRealNameAuthenticationRequest request = new NXToyEncryptForNXKRealNameAuthenticationRequest(session);
        NXToyRequestPostman.getInstance().postRequest(request, nxtoyListener);
    }

    public void showNXAuth(final Activity activity, NXToySession session, String appcrypt, NPAuthListener listener) {
        // The session reaches the web dialog as a Gson JSON string along with appcrypt. The
        // caller's listener is not attached to the dialog.
        Gson gson = new Gson();
        String jsonSess = gson.toJson(session);
        NPNXComUserAuthWebDialog dialog = NPNXComUserAuthWebDialog.newInstance(activity, appcrypt, jsonSess);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle resultData) {
            }
        });
        dialog.showDialog(activity, "NPNXComUserAuthWebDialog");
    }

    /**
     * The dialog event methods below forward one-to-one to the public methods of this class.
     */
    @Override
    public void onLogin(Activity activity, String accountId, char[] password, NXToySession session, NPAuthListener listener) {
        nexonComLogin(activity, accountId, password, session, listener);
    }

    @Override
    public void onSignUpNXCom(Activity activity, NPAuthListener listener) {
        showSignUpDialog(activity, listener);
    }

    @Override
    public void onSearchID(Activity activity) {
        showSearchIDDialog(activity);
    }

    @Override
    public void onSearchPassword(Activity activity) {
        showSearchPasswordDialog(activity);
    }

    @Override
    public void onPrepareNXAuth(Activity activity, NXToySession session, NPAuthListener listener) {
        prepareNexonAuth(activity, session, listener);
    }

    @Override
    public void onNeedShowNXAuth(Activity activity, NXToySession session, String appcrypt, NPAuthListener listener) {
        showNXAuth(activity, session, appcrypt, listener);
    }

    /**
     * Both scheme actions close the web view. The caller's listener fires on close, tagged
     * UnregisterNexonMembership: 0 after the page reported the withdrawal, CODE_USER_CANCEL otherwise.
     */
    public void unregisterNexonMembership(final Activity activity, String appcrypt, final NPListener listener) {
        // Both scheme actions only close the page through this manager. The close listener passed
        // to showWeb below then reports the outcome.
        final NXBoardManager manager = NXBoardManager.getInstance(applicationContext);
        // 탈퇴웹페이지 띄우기.
        final String url = "https://member.callalin.com/mobile/secede/mobilesecede.aspx?appcrypt=" + appcrypt + "&accesscode=218&pagetype=2";
        NXPWebInfo info = new NXPWebInfo(url);
        info.setFullScreen(true);
        info.addSchemeAction("nxp://webviewclose", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String action, String value) {
                manager.closeWeb();
            }
        });
        // The flag is a one-element array so the anonymous listeners can set it. It becomes true
        // only when the success scheme fires before the web view closes.
        final boolean[] seceded = {false};
        info.addSchemeAction("nxp://NexonComSecedeSuccess", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String action, String value) {
                seceded[0] = true;
                manager.closeWeb();
            }
        });

        manager.showWeb(activity, info, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                if (listener != null) {
                    int tag = NXToyRequestTag.UnregisterNexonMembership.getValue();
                    listener.onResult(seceded[0] ? new NXToyResult(0, "", "", tag) : new NXToyResult(CODE_USER_CANCEL, "user cancel", "user cancel", tag));
                }
            }
        });
    }

    /********************************************************************************************/
    // Private Methods
    /********************************************************************************************/

    private void nxcomSignupInBrowser(final Activity activity, final int verifyMode) {
        // The browser is started from the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only VERIFY_MODE_S asks the page to require verification.
                String strVerifymode = (verifyMode == NXPArenaUtil.VERIFY_MODE_S) ? "1" : "0";
                final String url = "https://member.callalin.com/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=" + strVerifymode;
                Uri uri = Uri.parse(url);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);

                // 새 탭으로 열기
                Bundle bdFlag = new Bundle();
                // Asks the browser to open a new tab instead of reusing an existing one.
                bdFlag.putBoolean(Browser.EXTRA_CREATE_NEW_TAB, true);
                webIntent.putExtras(bdFlag);
                activity.startActivity(webIntent);
            }
        });

    }

    /**
     * The sign-up page reports back through scheme actions. Each handler is moved to the main
     * thread before it touches the cache or closes the page.
     */
    private void nxcomSignupInAppWebview(final Activity activity, final NPAuthListener listener) {
        final NXBoardManager manager = NXBoardManager.getInstance(applicationContext);
        // 회원가입 웹페이지 띄우기.
        final String url = "https://member.callalin.com/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=2";
        NXPWebInfo info = new NXPWebInfo(url);
        info.setFullScreen(true);
        // The success action's value is a query string whose "email" parameter holds the new
        // account id as an encrypted hex string.
        info.addSchemeAction("nxp://NexonComJoinSuccess", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String action, final String value) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // For "email=0A1B&x=1", the map is {email=0A1B, x=1}. A missing or empty
                        // "email" leaves the cached id as it was.
                        HashMap<String, String> valmap = parseQueryString(value);
                        String strAccountID = valmap.get("email");
                        String decAccountID = "";
                        if(NXStringUtil.isNotNull(strAccountID))
                        {
                            // Hex is converted to bytes, decrypted with the NXCOMSIGNUP crypto
                            // type, and turned into a String using the platform default charset.
                            byte[] keyDec = NXByteUtil.HexStringToBytes(strAccountID);
                            NXCrypto crypt = new NXCrypto();
                            decAccountID = new String(crypt.decrypt(keyDec, NXToyCryptoType.NXCOMSIGNUP, 0L));

                            cacheNexonAccountId(decAccountID);
                        }

                        // Closing the page triggers the close listener below, which reads the id
                        // that was just cached.
                        manager.closeWeb();
                    }
                });
            }
        });
        info.addSchemeAction("nxp://webviewclose", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String action, String value) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        manager.closeWeb();
                    }
                });
            }
        });

        // Runs on every close, whether sign-up finished or not, and always reports 0. The bundle
        // holds whatever id is cached: a fresh sign-up id, one from an earlier login, or "".
        manager.showWeb(activity, info, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle outBundle = new Bundle();
                        outBundle.putString(KEY_NEXON_ACCOUNT_ID, getCachedNexonAccountId());

                        listener.onResult(0, "", outBundle);
                    }
                });
            }
        });
    }

    /**
     * Runs r immediately when already on the main thread, otherwise posts it to the main looper.
     * This avoids a delay for callers that are already on the main thread.
     */
    private void runOnUiThread(@NonNull Runnable r) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            getMainLooperHandler().post(r);
        }
    }

    private Handler getMainLooperHandler() {
        // Created lazily and then reused for every post.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /********************************************************************************************/
    // Utility Methods
    /********************************************************************************************/

    /**
     * 지정한url 에 있는 parameter들을 key/value형태로 반환한다.
     * @param query 쿼리스트링
     * @return <code>query</code>를 해석한 Map 객체
     */
    public static HashMap<String, String> parseQueryString(String query) {
        HashMap<String, String> retMap = new HashMap<String, String>();
        // Splits on "&" and then "=", with no URL decoding. "a=1&b=&c=x=y&d" yields only {a=1}.
        // "b=" splits into one part, "c=x=y" into three, and "d" into one, so all three are
        // dropped.
        String[] params = query.split("&");
        String[] temp;
        for (int i = 0; i < params.length; i++) {
            temp = params[i].split("=");
            // Only pairs with exactly two parts and a value NXStringUtil.isNull does not reject
            // are kept. A repeated key keeps its last value.
            if (temp.length == 2 && !NXStringUtil.isNull(temp[1])) {
                retMap.put(temp[0], temp[1]);
            }
        }
        return retMap;
    }

    /********************************************************************************************/
    // NXPSignIn 구현
    /********************************************************************************************/

    @Override
    public void signIn(final Activity activity, final NXPProviderAuthenticationListener listener) {


        // Prefilled with the cached id. This object is set as the event handler, so the dialog's
        // login goes through onLogin and nexonComLogin.
        NXPNXComSignInDialog dlg = NXPNXComSignInDialog.newInstance(activity,getCachedNexonAccountId());
        dlg.setEventHandler(this);
        dlg.setResultListener(new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo) {
                // The id from a successful sign-in replaces the cached one before the caller is
                // told. Failures leave the cache untouched.
                String nexonAccountId = authenticationInfo.getId();
                cacheNexonAccountId(nexonAccountId);

                if (listener != null) {
                    listener.onSuccess(authenticationInfo);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFailure(errorCode, errorMessage);
                }
            }
        });
        dlg.showDialog(activity, "NXPNXComSignInDialog");
    }
}
