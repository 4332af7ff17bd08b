/*
 * Holds a mutable description of a page to open in the in-app web: its URL, optional request
 * headers, scheme handlers keyed by scheme, and two lists of link URLs. The maps and lists are
 * created only on the first add, so their getters return null until something has been added.
 * `toString` turns the object into JSON for logging.
 */
package kr.co.callalin.npaccount.web;

import android.support.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;

public class NXPWebURLRequest {
	private String url;
	private Map<String, String> requestHeader;

	private Map<String, NXPSchemeAction> schemeActions;
	private List<String> webLinkURLs;
	private List<String> inAppWebLinkURLs;

	public NXPWebURLRequest(@NonNull String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public  Map<String, String> getRequestHeader() {
		// Returns the stored map itself, or null if it was never set.
		return requestHeader;
	}

	public void setRequestHeader(Map<String, String> requestHeader) {
		this.requestHeader = requestHeader;
	}

	public void setSchemeAction(@NonNull String scheme, @NonNull NXPWebSchemeActionListener schemeActionListener) {
		// A missing or blank scheme is ignored.
		if(NXStringUtil.isNull(scheme)) {
			return;
		}

		if(schemeActions == null) {
			schemeActions = new HashMap<>();
		}

		// Keyed by scheme, so a second call with the same scheme replaces the earlier listener.
		schemeActions.put(scheme, new NXPSchemeAction(scheme, schemeActionListener));
	}

	public Map<String, NXPSchemeAction> getSchemeActions() {
		return schemeActions;
	}

	public void addWebLinkURL(@NonNull String url) {
		if(NXStringUtil.isNull(url)) {
			return;
		}

		if(webLinkURLs == null) {
			webLinkURLs = new ArrayList<>();
		}

		// Duplicates are kept in the order they are added.
		webLinkURLs.add(url);
	}

	public void addInAppWebLinkURL(@NonNull String url) {
		if(NXStringUtil.isNull(url)) {
			return;
		}

		if(inAppWebLinkURLs == null) {
			inAppWebLinkURLs = new ArrayList<>();
		}

		// Kept separate from the plain web-link list; a URL may appear in both.
		inAppWebLinkURLs.add(url);
	}

	public List<String> getWebLinkURLs() {
		return webLinkURLs;
	}

	public List<String> getInAppWebLinkURLs() {
		return inAppWebLinkURLs;
	}

	@Override
	public String toString() {
		return NXJsonUtil.toJsonString(this);
	}
}
