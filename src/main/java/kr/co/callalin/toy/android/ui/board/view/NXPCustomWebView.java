/*
 * Wraps a WebView that fills this frame, with JavaScript and DOM storage turned on. Each loadUrl
 * or goBack call stores one listener. The WebViewClient callbacks take that listener and clear the
 * field, so only the first finish or error after the call reaches it, and later events are
 * dropped. clear() ends the view's use, so it must be the last call.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.callalin.core.util.NXStringUtil;

/**
 * A web view the game lays over its own screen (NXPCustomWebViewManager). The listener of the last
 * load or back step hears once, when that page finishes or fails.
 */
public class NXPCustomWebView extends FrameLayout {

	public interface NXPCustomWebViewListener {
		void onLoadCompleted(String url);

		void onError(int errorCode, String description, String failingUrl);
	}

	private WebView webView;
	/**
	 * The single pending listener; each new load or back step replaces it, so an earlier caller
	 * whose page is still loading is never told.
	 */
	private NXPCustomWebViewListener listener;

	@SuppressLint("SetJavaScriptEnabled")
	public NXPCustomWebView(Activity activity) {
		super(activity);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// takeListener clears the field, so when a page both fails and finishes, only
				// whichever event comes first reaches the listener.
				NXPCustomWebViewListener done = takeListener();
				if (done != null) {
					done.onLoadCompleted(url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				NXPCustomWebViewListener failed = takeListener();
				if (failed != null) {
					failed.onError(errorCode, description, failingUrl);
				}
			}
		});
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Posts postData when there is any, otherwise gets the page. */
	public void loadUrl(String url, @Nullable String postData, @Nullable NXPCustomWebViewListener listener) {
		this.listener = listener;
		// With post data, its bytes in the platform default charset become the POST body;
		// otherwise a plain GET is made.
		if (NXStringUtil.isNotNull(postData)) {
			webView.postUrl(url, postData.getBytes());
		} else {
			webView.loadUrl(url);
		}
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	/**
	 * Call canGoBack first; the stored listener is released only when a page finishes or fails.
	 */
	public void goBack(@Nullable NXPCustomWebViewListener listener) {
		this.listener = listener;
		webView.goBack();
	}

	/** Stops the page and frees the web view; the view is not used afterwards. */
	public void clear() {
		// Nulling the listener first means any callback fired while loading stops finds no one to
		// tell.
		listener = null;
		webView.stopLoading();
		// The WebView is taken out of the hierarchy before destroy, the order destroy expects.
		removeView(webView);
		webView.destroy();
	}

	/**
	 * Reads and clears the field in one step, so each stored listener is notified at most once.
	 */
	private NXPCustomWebViewListener takeListener() {
		NXPCustomWebViewListener current = listener;
		listener = null;
		return current;
	}
}
