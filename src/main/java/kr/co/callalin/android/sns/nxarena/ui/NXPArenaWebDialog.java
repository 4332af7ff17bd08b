/*
 * Hosts a WebView inside a dialog that loads the URL passed to newInstance, sending the stored
 * locale as an extra request header. initView builds the WebView in code, places it in the
 * layout's container and wires the back and close buttons. NXPWebViewClient then toggles those
 * buttons and the shared progressDialog as pages start and finish, and hides the WebView on load
 * errors. Back first steps through the WebView's history and only closes the dialog when there is
 * none.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaWebDialog extends NPDialogBase {

    public static final String TAG = NXPArenaWebDialog.class.getSimpleName();
    public static final String KEY_URL = "url";

    private WebView webView;
    private Button closeButton;
    private Button backButton;
    private FrameLayout webViewContainer;
    /**
     * Set by onReceivedError; while it is true, onPageFinished does not make the WebView visible
     * again.
     */
    private boolean webViewErrorFlag;
    /**
     * Created in createView, and getWebViewClientErrorText reads it, so error texts can only be
     * looked up after createView.
     */
    private NPLocalizedStringWrapper stringWrapper;

    public static NXPArenaWebDialog newInstance(Activity activity, String url) {
        NXPArenaWebDialog dialog = new NXPArenaWebDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_URL, url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        // initView sets the dialog's content view and looks up the container and buttons on it, so
        // it must run before loadUrl uses webView.
        Dialog dialog = getDialog();
        initView(dialog);
        stringWrapper = new NPLocalizedStringWrapper(getActivity());

        Bundle bundle = getArguments();
        // Reads the value stored under KEY_URL, whose value is this same literal.
        String url = bundle.getString("url");
        // The progress dialog is shown before loading, because onPageFinished reveals the close
        // and back buttons only when it finds the dialog visible.
        progressDialog.show();
        webView.loadUrl(url, getToyExtraHeader());
        return getView();
    }

    public class NXPWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The buttons stay hidden for the whole load and only come back in onPageFinished.
            closeButton.setVisibility(View.INVISIBLE);
            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }
            // Skipped while the activity is finishing, since showing a dialog on a finishing
            // activity can fail.
            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The buttons are restored only when this call is the one that dismisses the progress
            // dialog; if the dialog was already gone, they stay as they are.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                closeButton.setVisibility(View.VISIBLE);
                checkCanGoBack(view, url);
            }


            if (!webViewErrorFlag) {
                view.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself, and true cancels it. So http
            // and https pages and about:blank load, while a URL such as mailto:x is dropped with
            // nothing else done.
            if (url.startsWith("http") || url.startsWith("about:blank")) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
            webViewErrorFlag = true;
            view.setVisibility(View.GONE);
            // Network-type errors get a localized toast; for any other code the lookup returns an
            // empty string, and the platform's description is shown in an alert instead.
            String errorText = getWebViewClientErrorText(errorCode);
            if (NXStringUtil.isNotNull(errorText)) {
                NXToastUtil.show(getActivity(), errorText, Toast.LENGTH_SHORT);
            } else {
                NXPArenaUtil.showErrorAlert(getActivity(), description);
            }
        }


        /**
         * Only ever reveals the back button; hiding it happens in onPageStarted.
         */
        public void checkCanGoBack(WebView view, String url) {
            if (view.canGoBack()) {
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }



    private void initView(Dialog dialog) {
        dialog.setContentView(R.layout.nxp_common_web);
        // The WebView is built in code with the activity context and added to the layout's
        // container at full size.
        webView = new WebView(getActivity());
        webView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new NXPWebViewClient());

        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);

        webViewContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backButton = (Button) dialog.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        closeButton = (Button) dialog.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back is swallowed during a load, so it neither navigates nor closes the dialog mid-page.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the network-check message for connect, host-lookup and unknown errors, and the empty
     * string for every other code, which the caller treats as no text.
     */
    protected String getWebViewClientErrorText(int errorCode) {

        String stringRef = "";

        switch (errorCode) {

            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_UNKNOWN:
                stringRef = stringWrapper.getString(R.string.npres_check_network);
                break;
        }

        return stringRef;
    }

    private Map<String, String> getToyExtraHeader() {
        Map<String, String> extraHeader = new HashMap<String, String>();
        // The locale is sent with underscores turned into hyphens; for example, ko_KR becomes
        // ko-KR.
        extraHeader.put("x-toy-locale", NXToyCommonPreferenceController.getInstance().getLocale().replace("_", "-"));
        return extraHeader;
    }

}
