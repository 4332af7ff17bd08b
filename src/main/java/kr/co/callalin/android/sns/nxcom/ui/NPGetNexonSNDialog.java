/*
 * Lets the user pick a sign-in provider, turns that account into a Nexon SN, and passes the result
 * to a registered listener. Clicks arrive in onClick, which sends each choice to one of two flows.
 * The web flow opens a separate TPA dialog that returns a token and state. The native flow signs
 * in through the provider plugin, first logging it out unless it matches the current login type.
 * Both flows show a progress dialog while posting a request through the shared request postman. On
 * success the listener gets the result and the dialog is dismissed; on failure a toast or alert
 * appears and the dialog stays open for another try.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Nexon SN 얻기 UI
 */

public class NPGetNexonSNDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener {
    public static final String TAG = "NPGetNexonSNDialog";

    /**
     * Argument bundle keys. newInstance writes the title, description, native flag and current
     * login type, and createView, useNative and getCurrentLoginType read them back from
     * getArguments.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_SESSION = "session";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TPATOKEN = "token";
    public static final String KEY_TPASTATE = "state";
    public static final String KEY_USE_NATIVE_TPA = "use_native_tpa";
    public static final String KEY_CURRENT_LOGIN_TYPE = "current_login_type";

    /**
     * Android fragments need a public no-argument constructor so the framework can re-create them,
     * which is why settings travel in the arguments bundle rather than in constructor parameters.
     */
    public NPGetNexonSNDialog() {
    }

    /**
     * Title and description may be null; createView then falls back to localized defaults. The
     * theme is stored under the "android:theme" key from getToyDefaultTheme for the given
     * activity.
     */
    public static NPGetNexonSNDialog newInstance(@NonNull Activity activity, @Nullable String title, @Nullable String description, boolean useInAppTpa, int currentLoginType) {
        NPGetNexonSNDialog dialog = new NPGetNexonSNDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putBoolean(KEY_USE_NATIVE_TPA, useInAppTpa);
        bundle.putInt(KEY_CURRENT_LOGIN_TYPE, currentLoginType);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DESCRIPTION, description);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        // Inflated with no parent, so the returned view is attached by the dialog base rather than
        // by the inflater.
        NXPLoginSelectView nxpLoginSelectView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);
        ToyLog.it(NXToyIntegrationTestCode.UseTPA, "CreateView with TPA.");
        NXToyLocaleManager localeManager = getLocaleManager();

        Bundle bundle = getArguments();
        String title = bundle.getString(KEY_TITLE, null);
        // A null or empty title falls back to the localized login string; the description below
        // follows the same rule with the login guide message.
        nxpLoginSelectView.setTitleText(NXStringUtil.isNullOrEmpty(title) ? localeManager.getString(R.string.nplogin_login) : title);
        String description = bundle.getString(KEY_DESCRIPTION, null);
        nxpLoginSelectView.setDescriptionText(NXStringUtil.isNullOrEmpty(description) ? localeManager.getString(R.string.np_login_guide_msg) : description);

        // Arrays.asList gives a fixed-size list, so sortDisplayPriority can reorder it but nothing
        // may add or remove entries.
        List<Integer> membershipList = getMembershipList();
        NPLoginUIUtil.sortDisplayPriority(membershipList);

        nxpLoginSelectView.setMembershipList(membershipList);
        // The view reports taps through onClick with the membership value as a string, which
        // onClick parses back to an int.
        nxpLoginSelectView.setOnLoginButtonClickListener(this);
        nxpLoginSelectView.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through the same path as the back key, so it also reports
                // a user cancel to the listener.
                onBackPressed();
            }
        });

        return nxpLoginSelectView;
    }

    private boolean useNative() {
        // With no argument set, the native flow is the default.
        return getArguments().getBoolean(KEY_USE_NATIVE_TPA, true);
    }

    private int getCurrentLoginType() {
        // Defaults to the not-logged-in type, which never equals a provider type, so
        // getNexonSNFromNative then logs the plugin out before signing in.
        return getArguments().getInt(KEY_CURRENT_LOGIN_TYPE, NXToyLoginType.LoginTypeNotLogined.getValue());
    }

    private List<Integer> getMembershipList() {
        // Five providers are offered in a fixed order, before display-priority sorting.
        return Arrays.asList(NXToyLoginType.LoginTypeNXCom.getValue(), NXToyLoginType.LoginTypeFaceBook.getValue(), NXToyLoginType.LoginTypeGoogle.getValue(), NXToyLoginType.LoginTypeNaver.getValue(), NXToyLoginType.LoginTypeApple.getValue());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a progress dialog is showing, so a request in flight cannot be
        // cancelled this way. Otherwise the listener hears LOGIN_USER_CANCELED before the dialog
        // closes.
        if (isShowingProgressDialog() == false) {
            if (resultListener != null) {
                resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled");
            }
            super.onBackPressed();
        }
    }

    /**
     * On success, the authentication info is null for the web token path, and also whenever
     * useNative is false.
     */
    public interface NXPGetNexonSNListener {
        void onSuccess(@NonNull NXToyNexonSNResult result, @Nullable NXPProviderAuthenticationInfo providerAuthenticationInfo);

        void onFailure(int errorCode, @NonNull String errorMessage);
    }

    /**
     * Shared by both native request kinds, so requestNexonSNWithAuthInfo holds a single copy of
     * the success and failure handling.
     */
    private interface GetNexonSNCallback {
        void onSuccess(@NonNull NXToyNexonSNResult result);

        void onFailure(@NonNull String errorMessage);
    }

    private NXPGetNexonSNListener resultListener;

    public void setResultListener(NXPGetNexonSNListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The plugin is used only for its service name, which selects the provider page in the TPA
     * dialog. A missing plugin is only logged, with no toast, and the dialog stays as it was.
     */
    private void getNexonSNFromWeb(int loginType) {
        NPAuthPlugin npAuthPlugin = NXPProviderManager.getInstance().getProvider(loginType);
        if (npAuthPlugin == null) {
            ToyLog.e("authPlugin is null. loginType:" + loginType);
            return;
        }

        String serviceName = npAuthPlugin.getServiceName();

        ToyLog.d("Login TPA : " + serviceName);
        final NXPNXComLoginByTPADialog nxpTpaDialog = NXPNXComLoginByTPADialog.newInstance(getActivity(), serviceName);

        // A web failure only shows a toast and never reaches resultListener, so the user can pick
        // again.
        nxpTpaDialog.setResultListener(new NXPNXComLoginByTPADialog.WebTPACallback() {
            @Override
            public void onSuccess(@NonNull String token, @NonNull String state) {
                requestNexonSNWithToken(token, state);
            }

            @Override
            public void onFailure(@NonNull String errorText) {
                NXToastUtil.show(applicationContext, errorText, Toast.LENGTH_SHORT);
            }
        });
        // Closing the TPA dialog shows the localized cancel text plus the code, formatted as "text
        // (code)", and leaves this dialog open.
        nxpTpaDialog.setCloseListener(new NXPNXComLoginByTPADialog.WebTPACloseCallback() {
            // When close button clicks
            @Override
            public void onClose() {
                int errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
                String errorText = getLocaleManager().getString(R.string.npres_logincancel);
                errorText = errorText + " (" + errorCode + ")";
                NXToastUtil.show(applicationContext, errorText, Toast.LENGTH_SHORT);
            }
        });
        nxpTpaDialog.showDialog(getActivity(), "NPDialogBase");
    }

    /**
     * When the chosen provider is already the current login type, its session is reused for
     * sign-in. Otherwise the plugin is logged out first, and sign-in proceeds whatever errorCode
     * the logout reports.
     */
    private void getNexonSNFromNative(int loginType) {
        final NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(loginType);
        if (authPlugin == null) {
            ToyLog.d("authPlugin is null!! loginType:" + loginType);
            return;
        }

        int currentLoginType = getCurrentLoginType();
        if (currentLoginType == loginType) {
            getNexonSNWithProvider(authPlugin);
            return;
        }

        authPlugin.logout(getActivity(), new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String message, Bundle bundle) {
                getNexonSNWithProvider(authPlugin);
            }
        });
    }

    private void getNexonSNWithProvider(@NonNull final NPAuthPlugin authPlugin) {
        // Only plugins that implement NXPSignIn can be signed in here; any other plugin is logged
        // and the tap is dropped.
        if (authPlugin instanceof NXPSignIn == false) {
            ToyLog.e("Can not support type. serviceName:" + authPlugin.getServiceName());
            return;
        }

        showProgressDialog();
        ((NXPSignIn) authPlugin).signIn(getActivity(), new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo) {
                // The progress dialog is dismissed here because requestNexonSNWithAuthInfo
                // immediately shows it again for the server request.
                dismissProgressDialog();

                requestNexonSNWithAuthInfo(providerAuthenticationInfo);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();
                showSignInErrorMessageUsingToast(errorCode, errorMessage);
            }
        });
    }

    @NonNull
    private NXToyLocaleManager getLocaleManager() {
        return NXToyLocaleManager.getInstance(applicationContext);
    }

    private void showSignInErrorMessageUsingToast(int errorCode, String errorMessage) {
        ToyLog.d("original errorCode:" + errorCode + " , message:" + errorMessage);
        String errorText;
        // Four provider-specific cancel codes collapse into the generic LOGIN_USER_CANCELED with
        // localized cancel text; any other code keeps the provider's own message. For example, a
        // Google cancel becomes "<cancel text>(LOGIN_USER_CANCELED code)", with no space before
        // the parenthesis, unlike the onClose toast.
        if (errorCode == NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode() || errorCode == NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode() || errorCode == NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode() || errorCode == NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode()) {
            errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
            errorText = getLocaleManager().getString(R.string.npres_logincancel);
        } else {
            errorText = errorMessage;
        }

        errorText = errorText + "(" + errorCode + ")";
        NXToastUtil.show(applicationContext, errorText, Toast.LENGTH_SHORT);
    }

    private void requestNexonSNWithToken(String token, String tpaState) {
        showProgressDialog();

        // Exchanges the web TPA token and state for a Nexon SN on the server.
        final NXToyGetNexonSNByTPARequest nxToyExternalLoginRequest = new NXToyGetNexonSNByTPARequest(token, tpaState);
        NXToyRequestPostman.getInstance().postRequest(nxToyExternalLoginRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                ToyLog.d("nxtoyNexonsnResult:" + nxToyResult);

                dismissProgressDialog();
                // A failed request shows an alert and keeps the dialog open for a retry.
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertMessage(nxToyResult.errorText);
                } else {
                    if (resultListener != null) {
                        NXToyNexonSNResult nxToyNexonSNResult = (NXToyNexonSNResult) nxToyResult;
                        // The response carries only the numeric SN, so the string form is filled
                        // from it; for example, 12345 becomes "12345".
                        nxToyNexonSNResult.result.nexonSNString = Long.toString(nxToyNexonSNResult.result.nexonSN);
                        resultListener.onSuccess(nxToyNexonSNResult, null);
                    }
                    // The dialog is dismissed on success even when no listener is registered.
                    dismiss();
                }
            }
        });
    }

    private void requestNexonSNWithAuthInfo(@NonNull final NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        showProgressDialog();
        GetNexonSNCallback callback = new GetNexonSNCallback() {
            @Override
            public void onSuccess(@NonNull NXToyNexonSNResult result) {
                dismissProgressDialog();
                if (resultListener != null) {
                    // In web mode this path is reached only for NXCom, because onClick sends NXCom
                    // to the native flow, and the listener then gets null in place of the
                    // authentication info.
                    NXPProviderAuthenticationInfo nxpAuthInfo = useNative() ? providerAuthenticationInfo : null;
                    resultListener.onSuccess(result, nxpAuthInfo);
                }
                dismiss();
            }

            @Override
            public void onFailure(@NonNull String errorMessage) {
                dismissProgressDialog();
                // The stored password characters are wiped before the alert; every new attempt
                // signs in again through the plugin.
                providerAuthenticationInfo.clearPasswordChars();
                showAlertMessage(errorMessage);
            }
        };

        // NXCom accounts are resolved by ID and password; every other provider is resolved through
        // the membership ID request.
        if (providerAuthenticationInfo.getLoginType() == NXToyLoginType.LoginTypeNXCom.getValue()) {
            getNexonSNByNexonAuthInfo(providerAuthenticationInfo, callback);
        } else {
            getNexonSNByMembershipInfo(providerAuthenticationInfo, callback);
        }
    }

    private void getNexonSNByNexonAuthInfo(@NonNull final NXPProviderAuthenticationInfo providerAuthenticationInfo, @NonNull final GetNexonSNCallback callback) {
        char[] pwd = providerAuthenticationInfo.getPasswordChars();
        // A null or empty password fails at once, without a network request.
        if(NXCharUtil.isNullOrEmpty(pwd)) {
            callback.onFailure("password is empty");
            return;
        }

        final NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(providerAuthenticationInfo.getId(), pwd);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                if(nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyNexonSNResult nxToyNexonSNResult = (NXToyNexonSNResult) nxToyResult;
                    // Fills the string form from the numeric SN, in the same way as the web token
                    // path.
                    nxToyNexonSNResult.result.nexonSNString = String.valueOf(nxToyNexonSNResult.result.nexonSN);
                    callback.onSuccess(nxToyNexonSNResult);
                }
                else {
                    callback.onFailure(nxToyResult.errorText);
                }
            }
        });
    }

    private void getNexonSNByMembershipInfo(@NonNull final NXPProviderAuthenticationInfo providerAuthenticationInfo, @NonNull final GetNexonSNCallback callback) {
        // A password is sent only for Naver sign-ins; every other provider sends null, alongside
        // the ID and the Facebook business token.
        String password = null;
        if (providerAuthenticationInfo.getLoginType() == NXToyLoginType.LoginTypeNaver.getValue()) {
            char[] pwd = providerAuthenticationInfo.getPasswordChars();
            if (pwd != null) {
                password = new String(pwd);
            }
        }
        final NXToyGetNexonSNByMembershipIdRequest nxToyGetNexonSNByMembershipIdRequest = new NXToyGetNexonSNByMembershipIdRequest(providerAuthenticationInfo.getLoginType(), providerAuthenticationInfo.getId(), providerAuthenticationInfo.getFbBizToken(), password);

        NXToyRequestPostman.getInstance().postRequest(nxToyGetNexonSNByMembershipIdRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                ToyLog.d("getNexonSNResult:" + nxToyResult);

                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    callback.onFailure(nxToyResult.errorText);
                } else {
                    NXToyGetNexonSNByMembershipIdResult nxToyGetNexonSNByMembershipIdResult = (NXToyGetNexonSNByMembershipIdResult) nxToyResult;
                    // This response has its own result type, so it is converted into the
                    // NXToyNexonSNResult shape that the callback expects.
                    NXToyNexonSNResult nxToyNexonSNResult = convertToNexonSNResult(nxToyGetNexonSNByMembershipIdResult);
                    callback.onSuccess(nxToyNexonSNResult);
                }
            }
        });
    }

    /**
     * The membership response gives the SN as a string, which is kept as is and parsed into the
     * numeric field. For example, "987" yields 987. A string that cannot be parsed is only logged,
     * leaving nexonSN at the value a new result starts with.
     */
    private NXToyNexonSNResult convertToNexonSNResult(@NonNull NXToyGetNexonSNByMembershipIdResult nxToyGetNexonSNByMembershipIdResult) {
        NXToyNexonSNResult nxToyNexonSNResult = new NXToyNexonSNResult();
        nxToyNexonSNResult.result.memSNUuid = nxToyGetNexonSNByMembershipIdResult.result.memSNUuid;
        nxToyNexonSNResult.result.nexonSNString = nxToyGetNexonSNByMembershipIdResult.result.nexonSN;
        try {
            nxToyNexonSNResult.result.nexonSN = Long.valueOf(nxToyNexonSNResult.result.nexonSNString);
        } catch (NumberFormatException e) {
            ToyLog.d("numberFormatException e:" + e);
        }
        return nxToyNexonSNResult;
    }

    private void showAlertMessage(@NonNull String errorText) {
        Activity activity = getActivity();
        // When the fragment is no longer attached to an activity, the alert is skipped silently.
        if (activity != null) {
            String confirmText = getLocaleManager().getString(R.string.confirm);
            new NXPAlertDialog.Builder(activity).setMessage(errorText).setPositiveButton(confirmText, null).show();
        }
    }

    @Override
    public void onClick(@NonNull String membershipString) {
        int membership;
        try {
            // A tag that is not a number is logged and the tap is ignored.
            membership = Integer.parseInt(membershipString);
        } catch (NumberFormatException e) {
            ToyLog.e("parse failed. tag:" + membershipString + ", exception:" + e);
            return;
        }

        // NXCom always uses the native flow; other providers use the web flow only when useNative
        // is false. For example, with useNative false, a Google tap goes to getNexonSNFromWeb
        // while an NXCom tap goes to getNexonSNFromNative.
        if (!useNative() && membership != NXToyLoginType.LoginTypeNXCom.getValue()) {
            getNexonSNFromWeb(membership);
        } else {
            getNexonSNFromNative(membership);
        }
    }
}
