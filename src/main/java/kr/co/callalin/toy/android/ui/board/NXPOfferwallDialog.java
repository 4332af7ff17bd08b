/*
 * Shows the offerwall in a dialog holding one WebView, and the header button switches between the
 * offerwall page and a help page on the Page server. printedPageInfo records which of the two
 * pages last finished loading. The WebViewClient sets it, and the header button, back press and
 * configuration-change handling all read it. The orientation the activity requested at creation is
 * kept in the arguments and put back on dismiss. Page script can reach a JavaScript bridge named
 * "Offerwall", which launches an installed app or opens its store listing.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPOfferwallDialog extends NPWebDialogBase {
    public static final String TAG = "NXPOfferwallDialog";

    private static final String KEY_SCREEN_ORIENTATION = "screenOrientation";
    private static final String KEY_OFFERWALL_TITLE = "offerwallTitle";

    /**
     * These are values for printedPageInfo, not bundle keys. An int field starts at 0, so a new
     * dialog counts as showing the contents page until some load finishes.
     */
    private static final int KEY_OFFERWALL_CONTENTS_PAGE = 0;
    private static final int KEY_OFFERWALL_HELP_PAGE = 1;

    private String offerwallTitle;
    private String helpPageUrl;
    /**
     * Written only in onPageFinished. A redirect_uri load leaves the previous value in place.
     */
    private int printedPageInfo;

    private TextView title;

    /**
     * Puts everything the dialog needs into its arguments so the framework can rebuild it: the
     * title, the theme, the activity's requested orientation at this moment, and webInfo as JSON,
     * which initContent parses back.
     */
    public static NXPOfferwallDialog newInstance(Activity activity, NXPWebInfo webInfo, String offerwalTitle) {
        NXPOfferwallDialog dialog = new NXPOfferwallDialog();

        Bundle args = new Bundle();

        args.putString(KEY_OFFERWALL_TITLE, offerwalTitle);
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putInt(KEY_SCREEN_ORIENTATION, activity.getRequestedOrientation());

        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public String getDialogName(){
        return "offerwall";
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.ShowOfferwall;
    }

    @Override
    public View createView() {
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        currentWebView.getSettings().setTextZoom(100);

        return super.createView();
    }

    @Override
    void initContent(Dialog dialog) {
        // Without a "web_info" argument, the JSON "{}" is parsed instead.
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);

        ToyLog.d(TAG + " initContent, Dialog dialog : " + dialog);

        dialog.setContentView(R.layout.nxp_offerwall_web);

        webViewContainer = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
        // Adds the WebView that createView made, so currentWebView must exist before this runs.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        title = (TextView) dialog.findViewById(R.id.title);

        closeButton = dialog.findViewById(R.id.closeBtn);

        backButton = dialog.findViewById(R.id.backBtn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

        offerwallTitle = getArguments().getString(KEY_OFFERWALL_TITLE);

        ((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);

        // The help URL is the Page server base plus "/offerwall/help". It is matched by substring
        // later, so a help URL with extra query text still counts as the help page.
        String helpViewPage = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl() + "/offerwall/help";
        helpPageUrl = helpViewPage;

        // Page script calls the inner class through the global name "Offerwall", for example
        // Offerwall.CallOnTargetGame(scheme, packageName).
        currentWebView.addJavascriptInterface(new NXPOfferwallJavaScriptInterface(), "Offerwall");
    }

    @Override
    public void onBackPressed() {
        hideProgressbar();

        // On the contents page, back closes the dialog. On the help page it reloads the URL from
        // getURL instead of going back in WebView history. printedPageInfo changes only when that
        // load finishes.
        if(printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
            dismiss();
        } else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
            loadURL(getURL());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Returns the activity to the orientation it requested when newInstance ran.
        getActivity().setRequestedOrientation(getArguments().getInt(KEY_SCREEN_ORIENTATION));
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ToyLog.d(TAG + ", onSaveInstanceState");
        // Carries the original orientation into the saved state as well as keeping it in the
        // arguments.
        outState.putInt(KEY_SCREEN_ORIENTATION, getArguments().getInt(KEY_SCREEN_ORIENTATION));
        super.onSaveInstanceState(outState);
    }

    /**
     * The header back button toggles between pages. On the contents page it shows the question
     * icon and opens help. On the help page it shows the back icon and acts like a back press.
     */
    protected void setHeaderButtonClickListener() {
        if ( backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
                        loadURL(helpPageUrl);
                    } else if(printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
                        onBackPressed();
                    }
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    protected NPWebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The title switches as soon as a load starts. A URL containing helpPageUrl gets
                // the localized help title, and every other URL gets the offerwallTitle argument.
                if (url.contains(helpPageUrl)) {
                    setTitle(NXToyLocaleManager.getInstance().getString(R.string.npres_offerwall_help_view_title));
                } else {
                    setTitle(offerwallTitle);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressbar();

                // Loads whose URL contains "redirect_uri" leave the button and page state as they
                // were. Any other finished load shows the button, sets its icon and records which
                // page is now showing.
                if (!url.contains("redirect_uri")){
                    backButton.setVisibility(View.VISIBLE);

                    if(url.contains(helpPageUrl)){
                        ((ImageButton) backButton).setImageResource(R.drawable.common_titlebar_back_btn_selector);
                        printedPageInfo = KEY_OFFERWALL_HELP_PAGE;
                    } else {
                        ((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);
                        printedPageInfo = KEY_OFFERWALL_CONTENTS_PAGE;
                    }
                }
            }
        };
    }

    /**
     * Lists the view ids of nxp_offerwall_web that this dialog uses, including the title bar this
     * layout always has.
     */
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(R.id.closeBtn, R.id.backBtn, R.id.npcommon_progress_bar, R.id.webViewContainer, R.id.title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each page reloads from its start URL, getURL for the offerwall and helpPageUrl for help,
        // so any navigation inside either page is lost.
        if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
            loadURL(getURL());
        } else if( printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
            loadURL(helpPageUrl);
        }
    }

    private void setTitle(String text){
        // title is null until initContent has run, so earlier calls change nothing.
        if(title != null){
            title.setText(text);
        }
    }

    private class NXPOfferwallJavaScriptInterface {
        public NXPOfferwallJavaScriptInterface(){ }

        @JavascriptInterface
        public void CallOnTargetGame(String scheme, String packageName){
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);

            if (launchIntent == null) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } else {
                startActivity(launchIntent);
            }
        }
    }
}
