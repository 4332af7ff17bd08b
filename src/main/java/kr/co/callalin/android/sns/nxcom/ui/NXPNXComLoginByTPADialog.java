/*
 * A dialog fragment that runs a third-party-provider login in a WebView and returns a token.
 * newInstance stores the provider type, the fixed scheme "nxp", the package name and a random
 * 64-character state in the arguments. createView builds the login URL from those values and loads
 * it. Loading goes through initWebView, which installs a desktop user agent and clears the cache
 * and all cookies before the first request. NXTPAWebViewClient waits for the completion URL, takes
 * the token from it, passes token and state to WebTPACallback and dismisses. The close button and
 * back both notify WebTPACloseCallback.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.security.SecureRandom;
import java.util.Random;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPNXComLoginByTPADialog extends NPDialogBase {
    /**
     * KEY_SCHEME and KEY_TPA_STATE serve both as argument keys and as the query parameter names in
     * the login URL built by createView.
     */
    public static final String KEY_TPA_TYPE = "tpaType";
    public static final String KEY_TPA_STATE = "state";
    public static final String KEY_SCHEME = "scheme";
    public static final String KEY_PACKAGE = "package";

    private WebView webview;

    /**
     * Both listeners may be null and are checked before each call; set them before the completion
     * URL can arrive.
     */
    private WebTPACallback resultListener;
    private WebTPACloseCallback closeListener;

    /**
     * onSuccess receives the token parsed from the completion URL and the state stored in
     * newInstance. onFailure is called when "token=" cannot be found in that URL.
     */
    public interface WebTPACallback {
        void onSuccess(@NonNull String token, @NonNull String state);
        void onFailure(@NonNull String errorMessage);
    }
    /**
     * Fired from onBackPressed, which the close button also calls. It is not fired when the dialog
     * dismisses itself after success or failure.
     */
    public interface WebTPACloseCallback{
        void onClose();
    }

    public static NXPNXComLoginByTPADialog newInstance(Activity context, String tpaType){
        // The state is generated once per instance and kept in the arguments, so the value
        // returned through onSuccess is the one sent in the login URL.
        NXPNXComLoginByTPADialog frag = new NXPNXComLoginByTPADialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(context));
        args.putString(KEY_TPA_TYPE, tpaType);
        args.putString(KEY_SCHEME, "nxp");
        args.putString(KEY_PACKAGE, context.getPackageName());
        args.putString(KEY_TPA_STATE, generatorTPAStateString());
        frag.setArguments(args);

        return frag;
    }
    /* (non-Javadoc)
     * @see kr.co.callalin.toy.android.ui.NPDialogBase#createView()
     */
    @Override
    public View createView() {
        Dialog dialog =  getDialog();
        dialog.setContentView(R.layout.nxp_common_web);

        FrameLayout contentFrame = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
        webview = new WebView(getActivity());
        webview.setBackgroundResource(R.color.nxp_color_common_webview_background);
        contentFrame.addView(webview,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button btn = (Button)dialog.findViewById(R.id.btnBack);
        btn.setVisibility(View.INVISIBLE);

        btn = (Button)dialog.findViewById(R.id.btnClose);
        // The close button goes through onBackPressed so the close listener is notified before the
        // dialog closes.
        btn.setOnClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // The type string becomes the last path segment, followed by ?scheme=nxp&state= and the
        // 64-character state. No values are URL-encoded, which the state's alphabet does not need.
        StringBuilder url = new StringBuilder();
        url.append("https://login.account.example/login/app/").append(getArguments().getString(KEY_TPA_TYPE)).append("?")
                .append(KEY_SCHEME).append("=").append(getArguments().get(KEY_SCHEME)).append("&")
                .append(KEY_TPA_STATE).append("=").append(getArguments().get(KEY_TPA_STATE));

        initTPALogin(url.toString());
        return getView();
    }

    @Override
    public void onBackPressed() {
        // The close listener runs before the base class handles back.
        if(closeListener != null){
            closeListener.onClose();
        }
        super.onBackPressed();
    }

    public void setResultListener(WebTPACallback listener){
        resultListener = listener;
    }

    public void setCloseListener(WebTPACloseCallback listener){
        closeListener = listener;
    }

    /**
     * Each of the 64 characters is drawn uniformly by SecureRandom from a 65-character alphabet,
     * about 64 × 6.02 ≈ 385 bits. Letters, digits, '_', '.' and '-' are all unreserved URL
     * characters, so the state can go into the query unescaped.
     */
    private static String generatorTPAStateString(){
        final String STATE_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_.-";
        Random rand = new SecureRandom();
        StringBuilder sb = new StringBuilder();

        for(int i = 0 ; i < 64; i++){
            sb.append(STATE_CHARACTERS.charAt(rand.nextInt(STATE_CHARACTERS.length())));
        }
        return sb.toString();
    }

    public void initTPALogin(String url){
        initWebView();
        webview.loadUrl(url);
    }

    private void initWebView(){

        // Read once for the yes label; the no label reads the locale again when the confirm dialog
        // is built.
        final String languageMode = NXToyCommonPreferenceController.getInstance().getLocale();
        webview.setWebViewClient(new NXTPAWebViewClient());
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                boolean bIsNoing = false;
                // Below Lollipop, alerts and confirms use NXPAlertDialog and always resolve the
                // JsResult on button press or cancel. From Lollipop on, the WebView's default
                // handling is used.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
                    final JsResult finalRes = result;
                    builder
                            .setMessage(message)
                            .setPositiveButton(NXLocalizedString.getText(applicationContext, languageMode, R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finalRes.confirm();
                                        }

                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finalRes.confirm();
                        }
                    }).create().show();
                    bIsNoing = true;
                }
                else{
                    bIsNoing = super.onJsAlert(view, url, message, result);
                }
                return bIsNoing;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                boolean bIsNoing = false;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
                    final JsResult finalRes = result;
                    builder
                            .setMessage(message)
                            .setPositiveButton(NXLocalizedString.getText(applicationContext, languageMode, R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finalRes.confirm();
                                        }

                                    })
                            .setNegativeButton(NXLocalizedString.getText(applicationContext,
                                            NXToyCommonPreferenceController.getInstance().getLocale(), R.string.no),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finalRes.cancel();
                                        }

                                    }
                            ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finalRes.cancel();
                        }
                    }).create().show();

                    bIsNoing = true;

                }
                else{
                    bIsNoing = super.onJsConfirm(view, url, message, result);
                }
                return bIsNoing;
            }
        });
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Replaces the WebView's default user agent, so the login server receives this desktop
        // browser string for every request from this view.
        StringBuilder ua = new StringBuilder();
        ua.append("Mozilla/5.0 (Windows NT 6.1) ");
        ua.append("AppleWebKit/537.36 ");
        ua.append("(KHTML, like Gecko) ");
        ua.append("Chrome/41.0.2228.0 Safari/537.36");
        settings.setUserAgentString(ua.toString());
        // Every login starts with an empty cache and no cookies. CookieManager is shared by the
        // app's WebViews, so removing cookies here also clears them for any other WebView in the
        // process.
        webview.clearCache(true);


        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21, the asynchronous removeAllCookies is used with no completion callback;
        // older versions use the synchronous removeAllCookie.
        if(Build.VERSION.SDK_INT > 20) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }

    }


    public class NXTPAWebViewClient extends WebViewClient {

        /**
         * Matched with startsWith against each navigation URL.
         */
        private final static String TPA_LOGIN_COMPLETION_SCHEME = "nxp://NexonComTPAAuth";
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(progressDialog.isShowing()) progressDialog.dismiss();
            ToyLog.d(errorCode + " " + description + " " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            ToyLog.d(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToyLog.d(url);

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts true, so the completion URL is always consumed and never loaded; other URLs
            // take the default WebViewClient answer.
            boolean bIsDone = true;
            if (url.startsWith(TPA_LOGIN_COMPLETION_SCHEME)) {
                String tokenValue;
                try{
                    // The token is everything after the first "token=" up to the end of the URL,
                    // so trailing parameters stay attached. For example, "...?token=abc&x=1"
                    // yields "abc&x=1". If "token=" is absent, substring(-1) throws, and the catch
                    // reports failure and dismisses.
                    String findToken = url.substring(url.indexOf("token="));
                    tokenValue = findToken.substring(findToken.indexOf("=") + 1);
                } catch (IndexOutOfBoundsException e){
                    if (resultListener != null)
                        resultListener.onFailure("internal parsing error occurred.");
                    NXPNXComLoginByTPADialog.this.dismiss();
                    return bIsDone;
                }
                // The same state generated in newInstance, read back from the arguments.
                String state = getArguments().getString(KEY_TPA_STATE);
                ToyLog.d("state : " + state);
                if(resultListener != null) resultListener.onSuccess(tokenValue, state);

                // Dismisses after success whether or not a result listener was set.
                NXPNXComLoginByTPADialog.this.dismiss();
            }else{
                bIsDone = super.shouldOverrideUrlLoading(view, url);
            }
            return bIsDone;
        }
    }
}
