/*
 * Declares an in-app web view that a caller shows on an activity with a first page and then steers
 * with load, back navigation and settings until close. Its web view and close listeners report
 * page events and the view's end.
 */
package kr.co.callalin.toy.android.ui.web;

import android.app.Activity;

import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;

/**
 * An in-app web view over the activity's content: shown once, then loads pages until closed.
 */
public interface INXPWeb {
	void setWebViewListener(NXPWebViewListener listener);

	void setCloseListener(NPCloseListener listener);

	void show(Activity activity, String url);

	void show(Activity activity, NXPWebURLRequest request);

	void load(String url);

	void load(NXPWebURLRequest request);

	void close();

	NXPWebSettings getWebSettings();

	void setWebSettings(NXPWebSettings webSettings);

	boolean canGoBack();

	void goBack();
}
