/*
 * Hosts a WebView in a retained fragment that is added over the activity's content view. show
 * stores the request and adds the fragment. onCreateView then builds the WebView, applies the
 * settings and loads whatever request is pending; a load made before that point only stores its
 * request. onDestroyView tears the view down and keeps the last request as pending, so the next
 * onCreateView reloads it. Pages report their start, finish and errors through WebClient to the
 * view listener, and WebClient uses the current request to divert some URLs away from the WebView.
 */
package kr.co.callalin.toy.android.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.toylog.ToyLog;

import java.util.List;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * An in-app web view as a fragment over the activity's content. A page asked for before the view
 * exists loads once it does; the close listener hears when the fragment goes away.
 */
public class NXPWebFragment extends Fragment implements INXPWeb {
	public static final String TAG = "NXPWebFragment";

	/**
	 * Default settings; newInstance replaces them only when it is given non-null settings.
	 */
	private NXPWebSettings webSettings = new NXPWebSettings();
	private NXPWebViewListener webViewListener;
	private NPCloseListener closeListener;
	private WebView webView;
	/** The page to load once the view exists. */
	private NXPWebURLRequest pendingRequest;
	/** The last page loaded; its scheme actions and links apply to the pages it leads to. */
	private NXPWebURLRequest currentRequest;

	public static INXPWeb newInstance(NXPWebSettings webSettings) {
		NXPWebFragment fragment = new NXPWebFragment();
		// Kept across a configuration change, so the caller's instance stays the one shown.
		fragment.setRetainInstance(true);
		if (webSettings != null) {
			fragment.webSettings = webSettings;
		}
		return fragment;
	}

	@Override
	public void setWebViewListener(NXPWebViewListener listener) {
		this.webViewListener = listener;
	}

	@Override
	public void setCloseListener(NPCloseListener listener) {
		this.closeListener = listener;
	}

	@Override
	public void show(Activity activity, String url) {
		show(activity, new NXPWebURLRequest(url));
	}

	@Override
	public void show(Activity activity, NXPWebURLRequest request) {
		pendingRequest = request;
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state, where commit would throw. The TAG lets callers find the fragment again.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, this, TAG).commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh WebView is built each time the view is created, including after a configuration
		// change on the retained instance. Settings and client are set before the first load so
		// that they apply to it.
		webView = new WebView(getActivity());
		applySettings();
		webView.setWebViewClient(new WebClient());
		// pendingRequest comes from show, from a load called before the view existed, or from
		// onDestroyView.
		if (pendingRequest != null) {
			load(pendingRequest);
		}
		return webView;
	}

	/** A view rebuilt after a configuration change loads the last page again. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The field is nulled so that load, canGoBack, goBack and setWebSettings treat the
		// fragment as having no view until onCreateView runs again.
		webView.destroy();
		webView = null;
		pendingRequest = currentRequest;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the instance is retained, this runs when the fragment is removed or its activity
		// finishes, not on a configuration change, so the listener is not told of a close on
		// rotation.
		if (closeListener != null) {
			closeListener.onClose(new NXToyCloseResult());
		}
	}

	@Override
	public void load(String url) {
		load(new NXPWebURLRequest(url));
	}

	@Override
	public void load(NXPWebURLRequest request) {
		// Without a view the request replaces any earlier pending one and waits for onCreateView.
		if (webView == null) {
			pendingRequest = request;
			return;
		}
		pendingRequest = null;
		currentRequest = request;
		// Extra headers go with the load only when the request carries some.
		if (request.getRequestHeader() != null) {
			webView.loadUrl(request.getUrl(), request.getRequestHeader());
		} else {
			webView.loadUrl(request.getUrl());
		}
	}

	@Override
	public void close() {
		// A fragment that was never added, or was already removed, has nothing to remove, so close
		// does nothing then.
		if (isAdded()) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public NXPWebSettings getWebSettings() {
		return webSettings;
	}

	@Override
	public void setWebSettings(NXPWebSettings webSettings) {
		this.webSettings = webSettings;
		if (webView != null) {
			applySettings();
		}
	}

	@Override
	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	@Override
	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void applySettings() {
		webView.getSettings().setJavaScriptEnabled(webSettings.isJavaScriptEnabled());
		// DOM storage is turned on whatever the settings say; only JavaScript follows them.
		webView.getSettings().setDomStorageEnabled(true);
	}

	private class WebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (webViewListener != null) {
				webViewListener.onStartedLoading(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (webViewListener != null) {
				webViewListener.onFinishedLoading(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (webViewListener != null) {
				NXPToyWebResult result = new NXPToyWebResult(errorCode, description);
				result.result.url = failingUrl;
				webViewListener.onReceivedError(result);
			}
		}

		/**
		 * A scheme action's URL goes to its listener with the URL's query; a URL under one of the
		 * web links opens in the browser; anything else loads here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Until a page has been loaded through load, the WebView handles every URL itself.
			if (currentRequest == null) {
				return false;
			}
			if (currentRequest.getSchemeActions() != null) {
				for (NXPSchemeAction action : currentRequest.getSchemeActions().values()) {
					if (url.startsWith(action.getScheme())) {
						String query = Uri.parse(url).getEncodedQuery();
						action.getSchemeActionListener().actionPerformed(action.getScheme(), query != null ? query : "");
						return true;
					}
				}
			}
			List<String> webLinks = currentRequest.getWebLinkURLs();
			if (webLinks != null) {
				for (String link : webLinks) {
					if (url.startsWith(link)) {
						try {
							// If no app can open the link, it is only logged, yet true is still
							// returned, so the WebView does not load it either.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							ToyLog.d("no app for " + url);
						}
						return true;
					}
				}
			}
			return false;
		}
	}
}
