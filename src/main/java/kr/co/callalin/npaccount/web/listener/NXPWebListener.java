/*
 * One callback method; each web view event arrives as a single NXPToyWebResult passed to onResult.
 */
package kr.co.callalin.npaccount.web.listener;

import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * Told of one event of an in-app web view (started, finished or failed loading a page).
 */
public interface NXPWebListener {
	void onResult(NXPToyWebResult result);
}
