/*
 * Shows a promotion banner page in a WebView that the caller passes in through addBannerWebView
 * and can take back with removeBannerWebView. The view also receives that WebView's client events.
 * It reveals the page when loading finishes, hides it on an error, and turns every tapped link
 * into a banner click with which 0. The work-on button reports which 1. Both go through
 * notifyBannerClick with the bannerKey last set by setBannerKey or loadUrl, so a key must be set
 * before the clicks carry a real banner.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

/**
 * Full promotion banner: the banner page in a WebView, an optional work-on button, a "don't show
 * today" checkbox and a close button. A click reports the key of the banner being shown with
 * which 0 for a link tapped in the page and 1 for the work-on button.
 */
public class NXPBannerView extends NXPRelativeLayout implements NXPWebViewClientInterface {

    public interface NXPBannerClickListener {
        void onClick(int key, int which);
    }

    public interface NXPBannerCheckBoxChangeListener {
        void onChangeCheckBox(boolean checked);
    }

    private FrameLayout webViewContainer;
    private WebView bannerWebView;
    private Button workOnButton;
    private CheckBox checkBox;
    private Button closeButton;

    private NXPBannerClickListener bannerClickListener;
    /** -1 until a banner is loaded; the dialog ignores clicks with a negative key. */
    private int bannerKey = -1;

    public NXPBannerView(Context context) {
        super(context);
    }

    public NXPBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Any of these lookups gives null when the layout has no such id, which is why every
        // setter below checks the view before using it.
        webViewContainer = (FrameLayout) findViewById(R.id.banner_web_view_container);
        checkBox = (CheckBox) findViewById(R.id.banner_dont_show_checkbox);
        closeButton = (Button) findViewById(R.id.closeBtn);
        workOnButton = (Button) findViewById(R.id.banner_work_on_btn);
        // Only the work-on button gets its listener here. The close button and the checkbox get
        // theirs later, from the caller.
        if (workOnButton != null) {
            workOnButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    notifyBannerClick(1);
                }
            });
        }
    }

    /**
     * A click is dropped when no listener is set. Otherwise it carries the current bannerKey,
     * which is still -1 if neither setBannerKey nor loadUrl has run.
     */
    private void notifyBannerClick(int which) {
        if (bannerClickListener != null) {
            bannerClickListener.onClick(bannerKey, which);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }

    public void setOnBannerClickListener(NXPBannerClickListener l) {
        bannerClickListener = l;
    }

    /**
     * The caller's listener is wrapped so that it receives only the new checked state. A null
     * listener is stored but skipped on every change. Because this is a platform change listener,
     * a later setChecked that changes the state also fires it.
     */
    public void setOnCheckBoxChangeListener(final NXPBannerCheckBoxChangeListener l) {
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (l != null) {
                        l.onChangeCheckBox(isChecked);
                    }
                }
            });
        }
    }

    public void setCheckBoxButtonText(String text) {
        if (checkBox != null) {
            checkBox.setText(text);
        }
    }

    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public void setWorkOnButtonText(String text) {
        if (workOnButton != null) {
            workOnButton.setText(text);
        }
    }

    public void setWorkOnButtonVisibility(int visibility) {
        if (workOnButton != null) {
            workOnButton.setVisibility(visibility);
        }
    }

    /**
     * The reference is kept even when the container is missing, so loadUrl can still reach this
     * WebView. When it is added, the WebView fills the container.
     */
    public void addBannerWebView(WebView webView) {
        bannerWebView = webView;
        if (webViewContainer != null && webView != null) {
            webViewContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Detaches the WebView so a rebuilt view can take it over with its page still loaded.
     */
    public WebView removeBannerWebView() {
        // Returns null when no WebView is attached. The field is cleared either way, so loadUrl
        // only updates the key until a WebView is added again.
        WebView webView = bannerWebView;
        if (webViewContainer != null && webView != null) {
            webViewContainer.removeView(webView);
        }
        bannerWebView = null;
        return webView;
    }

    /**
     * The views whose state survives a rebuild on a configuration change.
     */
    public List<Integer> getBackupResouceIdList() {
        // Arrays.asList gives a fixed-size list, so callers must not add to it.
        return Arrays.asList(R.id.banner_dont_show_checkbox, R.id.banner_work_on_btn);
    }

    public void setBannerKey(int key) {
        bannerKey = key;
    }

    /**
     * The key is stored before loading, so a link tapped on the new page reports this banner. With
     * no WebView attached, only the key changes.
     */
    public void loadUrl(String url, int key) {
        bannerKey = key;
        if (bannerWebView != null) {
            bannerWebView.loadUrl(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Nothing to show yet: the page is made visible when it finishes.
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Pairs with onReceivedError, which hides the view. A later successful load shows it
        // again.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A link tapped in the banner page goes to the banner manager instead of this WebView.
        notifyBannerClick(0);
        // Returning true stops the WebView from following the link, so the banner page stays in
        // place while the listener handles the click.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.setVisibility(View.INVISIBLE);
    }
}
