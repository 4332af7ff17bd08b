/*
 * Shows a full-screen web login page inside a dialog and turns the redirect back to the app into a
 * result. onCreate clears cookies, shows a spinner and loads the login URL; the web client checks
 * each page start, and one that begins with the redirect URI has its ticket read from the query,
 * success recorded and the dialog closed. Callers read errorCode, errorDetail and bundle after
 * dismissal.
 */
package kr.co.callalin.android.sns.nxnet.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.mdev.android.view.NXProgressDialog;

public class NPNXNetAuthDialog extends Dialog {
    public static final String NX_NET_LOGIN_URL = "https://accounts.login.example/auth/login";
    public static final String NX_NET_LOGIN_PARAM_PROD_ID = "prod_id";
    public static final String NX_NET_LOGIN_PARAM_REDIRECT_URI = "redirect_uri";
    public static final String CODE_TICKET = "ticket";
    private WebView mWebView;
    private FrameLayout mContent;
    /**
     * Starts as a user cancel, so a dialog closed without reaching the redirect reports cancel.
     */
    public int errorCode = NXToyErrorCode.NXNET_USER_CANCELED.getCode();
    public String errorDetail;
    /**
     * Holds the ticket under CODE_TICKET after a redirect and is null otherwise.
     */
    public Bundle bundle;

    private Activity activity;
    private NXProgressDialog progressDialog;
    private NPNXNetInfo nxNetInfo;

    public NPNXNetAuthDialog(Context context) {
        super(context);
    }

    public NPNXNetAuthDialog(Activity activity, NPNXNetInfo nxNetInfo) {
        // Translucent theme without a title bar; the activity is kept for the progress dialog and
        // for UI-thread posts.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.nxNetInfo = nxNetInfo;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ToyLog.d("onDetachedFromWindow");
    }
    private void stopWebview() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mWebView.stopLoading();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back press reports a cancel with a null bundle before closing.
        errorCode = NXToyErrorCode.NXNET_USER_CANCELED.getCode();
        errorDetail = "cancel";
        bundle = null;

        dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContent = new FrameLayout(getContext());

        // Cleared before any page loads, so the login starts without cookies from an earlier
        // visit.
        removeCookie();

        progressDialog = new NXProgressDialog(activity);
        progressDialog.show();

        // 20 becomes the padding in pixels on every side of the web view's container.
        setUpWebView(20);

        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Builds the container and a web view with JavaScript on and this dialog's client, starts
     * loading, then nests both in mContent, which onCreate adds to the window afterwards.
     */
    private void setUpWebView(int margin) {

        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(webViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(getUrl());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private String getUrl() {

        String url = String.format("%s?%s=%s&%s=%s",
                NX_NET_LOGIN_URL,
                NX_NET_LOGIN_PARAM_PROD_ID,
                nxNetInfo.getProductId(),
                NX_NET_LOGIN_PARAM_REDIRECT_URI,
                nxNetInfo.getRedirectUri());

        return url;
    }

    private void removeCookie()
    {
        CookieManager cookieManager = CookieManager.getInstance();

        // removeAllCookies exists from API 21, so older devices use removeAllCookie.
        if( Build.VERSION.SDK_INT > 20 ) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ToyLog.d("NXMP SDK URL: " + url);

            // Matched by prefix, so any URL starting with the redirect URI counts, with or without
            // a query.
            if (url.startsWith(nxNetInfo.getRedirectUri())) {
                String[] urlParts = url.split("\\?");
                // A redirect without "?" is parsed as an empty query string.
                HashMap<String, String> urlParamMap = parseQueryString(urlParts.length > 1 ? urlParts[1] : "");

                errorCode = NXToyErrorCode.SUCCESS.getCode();
                errorDetail = "";
                bundle = new Bundle();
                // If the query has no ticket, the bundle holds null for it while errorCode still
                // says success.
                bundle.putString(CODE_TICKET, urlParamMap.get(CODE_TICKET));

                dismiss();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner after the first page finishes; later pages find it already hidden.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
    };

    /**
     * Splits on '&' then '=', keeping only pairs with exactly two parts; for
     * "ticket=a%2Bb&x&y=1=2" the result is {ticket="a+b"}, since "x" has one part and "y=1=2" has
     * three.
     */
    public static HashMap<String, String> parseQueryString(String url) {

        HashMap<String, String> resultMap = new HashMap<String, String>();

        String[] pairs = url.split("&");

        for (int i = 0; i < pairs.length; i++) {
            String[] keyVal = pairs[i].split("=");

            if (keyVal.length == 2) {
                try {
                    // A value that fails to decode, such as one with a stray '%', is logged and
                    // its pair skipped; a repeated key keeps its last value.
                    resultMap.put(keyVal[0], URLDecoder.decode(keyVal[1], "UTF8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultMap;
    }

}
