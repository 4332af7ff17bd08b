/*
 * Callbacks an in-app web view calls as each page starts and finishes loading, and when a load
 * fails.
 */
package kr.co.callalin.toy.android.ui.web;

import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * Page events of an in-app web view; an error carries the WebView's code, its description and the
 * failing URL.
 */
public interface NXPWebViewListener {
	void onStartedLoading(String url);

	void onFinishedLoading(String url);

	void onReceivedError(NXPToyWebResult result);
}
