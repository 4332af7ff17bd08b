/*
 * Shows a general web page in a dialog using one of two layouts, chosen by webInfo.isFullScreen().
 * The full-screen layout has btnBack and btnClose. The default layout has a title bar showing
 * webInfo's title and a hidden back button. newInstance stores webInfo as JSON in the arguments,
 * and initContent parses it back before building either layout.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

public class NXPWebDialog extends NPWebDialogBase {
    public static final String TAG = "NXPWebDialog";

    /**
     * Stores the theme and the JSON form of webInfo in the arguments so the dialog can be rebuilt
     * from them alone.
     */
    public static NXPWebDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPWebDialog dialog = new NXPWebDialog();

        Bundle args = new Bundle();

        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public String getDialogName(){
        return "webview";
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    public View createView() {
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);

        return super.createView();
    }

    void initContent(Dialog dialog) {
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);

        // The chosen layout decides which view ids backButton, closeButton, progressBar and
        // webViewContainer point at.
        if (webInfo.isFullScreen()) {
            initFullScreenView(dialog);
        } else {
            initDefaultView(dialog);
        }
    }

    /**
     * Must match the layout that initContent chose. It reads webInfo, so it needs initContent to
     * have run first.
     */
    protected List<Integer> getManagedViewIdList() {
        return webInfo.isFullScreen() ?
                Arrays.asList(R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer) :
                Arrays.asList(R.id.backBtn, R.id.title, R.id.webViewContainer, R.id.closeBtn, R.id.npcommon_progress_bar);
    }

    private void initFullScreenView(Dialog dialog) {
        dialog.setContentView(R.layout.nxp_common_web);

        webViewContainer = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backButton = dialog.findViewById(R.id.btnBack);

        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

    }

    private void initDefaultView(Dialog dialog) {
        dialog.setContentView(R.layout.nxp_web);

        backButton = dialog.findViewById(R.id.backBtn);
        // INVISIBLE rather than GONE keeps the button's space, so the title stays in the same
        // place.
        backButton.setVisibility(View.INVISIBLE);

        TextView title = (TextView)dialog.findViewById(R.id.title);
        title.setText(webInfo.getTitle());

        webViewContainer = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        closeButton = dialog.findViewById(R.id.closeBtn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }
}
