/*
 * Lays out the full-screen web dialog and supplies the views that NPWebDialogBase drives.
 * initContent reads the web info from the arguments again every time it runs. It creates the
 * WebView only on the first run, so a configuration change keeps the loaded page.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * A web dialog filling the screen, with back and close buttons over the bottom of the page; the
 * web info comes from the "web_info" argument.
 */
public abstract class NPWebDialogFullScreen extends NPWebDialogBase {

    @Override
    public void initContent(Dialog dialog) {
        // A missing argument is parsed as an empty JSON object.
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);

        dialog.setContentView(R.layout.nxp_common_web);

        if (currentWebView == null) {
            currentWebView = new WebView(getActivity());
            currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        }
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        // On a rerun the base has already taken currentWebView out of the old container, which is
        // why it can be added here.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backButton = dialog.findViewById(R.id.btnBack);
        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer);
    }
}
