/*
 * Runs the web dialog's life. createView calls the subclass's initContent, then sets up
 * currentWebView, adds the JavaScript bridges and loads the page, posting webInfo's post data when
 * there is some. Windows the page opens are stacked in webViewList and in webViewContainer, with
 * currentWebView as the top one. onBackPressed and the page's own close requests unwind that
 * stack. On a configuration change the layout is rebuilt around the same WebViews. onDismiss
 * destroys them all and reports the close once.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.jsinterface.NXPToyGalleryJsInterface;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;

/**
 * A dialog showing a web page. The subclass lays out the dialog in initContent (container, back and
 * close buttons, progress bar) and the base loads the page into currentWebView, opens windows the
 * page asks for on top of it, hands URLs of the scheme actions to their listeners, lets the page
 * pick a photo (toyGalleryJS.callGallery, or Android.open) for uploadFile, and tells the close
 * listener when the dialog goes away.
 */
public abstract class NPWebDialogBase extends NPDialogBase {

    /**
     * initContent must set this before createView uses it. Opening and closing windows later moves
     * it to the last entry of webViewList.
     */
    protected WebView currentWebView;
    protected NXPWebInfo webInfo;
    protected FrameLayout webViewContainer;
    protected View backButton;
    protected View closeButton;
    protected ProgressBar progressBar;
    /** Every open window, the first page first; the last one is currentWebView. */
    protected List<WebView> webViewList = new ArrayList<>();
    /**
     * Set by the first onDismiss, so the WebViews are destroyed and the close listener is told
     * only once.
     */
    protected boolean didDismiss;

    /**
     * When this is null, shouldOverrideUrlLoading uses the web info's own scheme actions instead.
     */
    private List<NXPSchemeAction> schemeActions;
    private NPCloseListener closeListener;

    public abstract String getDialogName();

    public abstract NXToyRequestTag getRequestTag();

    /**
     * Sets the dialog's content and fills webInfo and the view fields; it runs again after a
     * configuration change, when it must put the existing currentWebView into the new container.
     */
    abstract void initContent(Dialog dialog);

    /** The views whose state is carried over when initContent runs again. */
    abstract List<Integer> getManagedViewIdList();

    /**
     * The scheme actions with their listeners; the ones in the arguments' web info lost theirs on
     * the way through JSON.
     */
    public void setSchemeActions(List<NXPSchemeAction> schemeActions) {
        this.schemeActions = schemeActions;
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The content is set on the dialog by initContent, so no view is returned.
     */
    @Override
    public View createView() {
        // initContent must leave currentWebView, webInfo and webViewContainer non-null. Everything
        // below uses them without checks.
        initContent(getDialog());

        setUpWebView(currentWebView);
        // The first page goes in at index 0.
        webViewList.add(currentWebView);

        // Only a non-null file path reaches uploadFile; a pick that returns null ends here.
        final NXPToyGalleryJsInterface gallery = new NXPToyGalleryJsInterface(getActivity(), null, new NXPToyGalleryJsInterface.NXPToyGalleryJsListener() {
            @Override
            public void onResult(String fileUrl, String tag) {
                if (fileUrl != null) {
                    uploadFile(fileUrl, tag);
                }
            }
        });
        // Both bridges are added only to the first page. Windows the page opens later are set up
        // by setUpWebView, which adds no bridges.
        currentWebView.addJavascriptInterface(gallery, gallery.getName());
        // The second name, Android, exposes open(popupId), which only forwards to the gallery
        // bridge's callGallery. Pages using either name therefore reach the same picker.
        currentWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void open(String popupId) {
                gallery.callGallery(popupId);
            }
        }, "Android");

        setHeaderButtonClickListener();

        if (webInfo.getPostData() != null) {
            // postUrl sends the post data's bytes in the platform default charset. The web info's
            // headers are not used on this path.
            currentWebView.postUrl(getURL(), webInfo.getPostData().getBytes());
        } else {
            loadURL(getURL());
        }
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // setUpWebView runs for the first page and for every window the page opens, so all of them
        // get JavaScript, DOM storage and multiple-window support.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With multiple windows supported, a window the page opens reaches onCreateWindow below
        // instead of replacing the current page.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new window copies the current page's background and this same setup. It is
                // placed on top in the container and becomes currentWebView.
                WebView window = new WebView(getActivity());
                window.setBackground(currentWebView.getBackground());
                setUpWebView(window);
                webViewContainer.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webViewList.add(window);
                currentWebView = window;

                ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                closeWindow(window);
            }
        });
    }

    /**
     * The first page is never closed this way; it goes with the dialog.
     */
    private void closeWindow(WebView window) {
        // remove returns false for a WebView that is not in the list, so an unknown or already
        // closed window is left alone. With only one entry, nothing is removed.
        if (webViewList.size() > 1 && webViewList.remove(window)) {
            webViewContainer.removeView(window);
            window.destroy();
            // The new last entry becomes currentWebView. Example: with [page, A, B], closing B
            // leaves [page, A] with A current, and the back button stays visible because two
            // entries remain.
            currentWebView = webViewList.get(webViewList.size() - 1);
            if (backButton != null) {
                backButton.setVisibility(webViewList.size() > 1 || currentWebView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    protected void setHeaderButtonClickListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    onBackPressed();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Back steps through the page's history, then closes the window on top, then the dialog.
     */
    @Override
    public void onBackPressed() {
        // Example: a single window with no history dismisses the dialog. With two windows and no
        // history in the top one, the top window is closed instead.
        if (currentWebView != null && currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else if (webViewList.size() > 1) {
            closeWindow(currentWebView);
        } else {
            dismiss();
        }
    }

    protected WebViewClient getWebViewClient() {
        return new NPWebViewClient();
    }

    protected String getURL() {
        return webInfo.getUrl();
    }

    /**
     * Loads with the web info's own headers, if it has any.
     */
    protected void loadURL(String url) {
        // The headers go with this request only. Pages reached from it afterwards load without
        // them.
        if (webInfo.getHeaders() != null) {
            currentWebView.loadUrl(url, webInfo.getHeaders());
        } else {
            currentWebView.loadUrl(url);
        }
    }

    protected String getPageServerUrl() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
    }

    /**
     * The SDK's header for its page server: the locale, as "ko-KR".
     */
    protected Map<String, String> getToyHeader() {
        Map<String, String> header = new HashMap<>();
        // The stored locale uses an underscore, and replacing it gives the hyphen form: ko_KR
        // becomes ko-KR.
        header.put("x-toy-locale", NXToyCommonPreferenceController.getInstance().getLocale().replace("_", "-"));
        return header;
    }

    protected void evaluateJavascript(String script) {
        if (currentWebView == null) {
            return;
        }
        // evaluateJavascript exists only from KitKat. Older versions pass the script to loadUrl,
        // which treats it as a URL to load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            currentWebView.evaluateJavascript(script, null);
        } else {
            currentWebView.loadUrl(script);
        }
    }

    /**
     * A photo the page picked; dialogs whose pages take uploads send it on, the others ignore it.
     */
    protected void uploadFile(String filePath, String popupId) {
        ToyLog.d(getDialogName() + " takes no upload: " + filePath);
    }

    protected void hideProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Without a dialog or a laid-out container there is nothing to rebuild.
        Dialog dialog = getDialog();
        if (dialog == null || webViewContainer == null) {
            return;
        }

        // The managed views' state is captured before the old layout is dropped. It is restored
        // only after the listeners are reattached.
        List<NXPUIBackupUtil.ViewData> viewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, getManagedViewIdList());
        // Every WebView is detached from the old container first, because a view that still has a
        // parent cannot be added to the new one.
        webViewContainer.removeAllViews();

        initContent(dialog);
        // initContent puts back currentWebView; the windows under it go back beneath it.
        for (int i = 0; i < webViewList.size() - 1; i++) {
            webViewContainer.addView(webViewList.get(i), i, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The buttons are new views from the new layout, so their listeners must be set again.
        setHeaderButtonClickListener();
        NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewDataList);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (didDismiss) {
            return;
        }
        didDismiss = true;

        // Every window is destroyed, not just the current one, and the list is emptied.
        for (WebView webView : webViewList) {
            webView.destroy();
        }
        webViewList.clear();

        if (closeListener != null) {
            NXToyCloseResult result = new NXToyCloseResult();
            // The request tag comes from the subclass, so the listener can tell which dialog
            // closed.
            result.requestTag = getRequestTag().getValue();
            closeListener.onClose(result);
        }
    }

    public class NPWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page start in any window shows the bar, and a finish or an error hides it.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressbar();
            // The history has just changed, so the back button is checked again after every
            // finished page.
            checkCanGoBack(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgressbar();
        }

        /**
         * A scheme action's URL goes to its listener with the URL's query; web pages load here;
         * any other URL (market:, tel:, an app's scheme) goes to the app that handles it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Actions set through setSchemeActions replace the web info's list completely; the two
            // lists are not merged.
            List<NXPSchemeAction> actions = schemeActions != null ? schemeActions : webInfo.getSchemeActions();
            if (actions != null) {
                for (NXPSchemeAction action : actions) {
                    // Matching is by prefix and the first match wins. An action whose scheme is a
                    // prefix of another's must come after it, or the longer scheme is never
                    // reached.
                    if (url.startsWith(action.getScheme())) {
                        if (action.getSchemeActionListener() != null) {
                            // The listener gets only the still-encoded query, or an empty string
                            // when there is none. For example, a URL ending in ?id=5&t=a%20b
                            // passes id=5&t=a%20b.
                            String query = Uri.parse(url).getEncodedQuery();
                            action.getSchemeActionListener().actionPerformed(action.getScheme(), query != null ? query : "");
                        }
                        // A matching URL is consumed even when the action has no listener, so it
                        // does not load in the WebView.
                        return true;
                    }
                }
            }

            // Any URL starting with http, which includes https, loads in the WebView itself.
            if (url.startsWith("http") || url.startsWith("about:blank")) {
                return false;
            }
            try {
                // When no app takes the URL it is only logged. The WebView still does not load it,
                // because true is returned.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                ToyLog.d("no app for " + url);
            }
            return true;
        }

        /**
         * The back button shows while there is somewhere to go back to.
         */
        public void checkCanGoBack(WebView view, String url) {
            if (backButton != null) {
                // The button is also shown while windows are stacked, because back then closes the
                // top window.
                backButton.setVisibility(view.canGoBack() || webViewList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
