/*
 * Wraps an in-app web fragment behind a handle that is registered in a static cache under an
 * integer id, so it can be looked up again with `findWebById`. The constructor routes the
 * fragment's loading, error and close events to this object's optional listeners, stamping each
 * result with the `InAppWebView` request tag. When the fragment reports a close, the handle is
 * removed from the cache. The public show, load, settings and navigation calls forward to the
 * fragment after checks that log and return when it is missing.
 */
package kr.co.callalin.npaccount.web;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;
import kr.co.callalin.toy.android.ui.web.INXPWeb;
import kr.co.callalin.toy.android.ui.web.NXPWebFragment;
import kr.co.callalin.toy.android.ui.web.NXPWebViewListener;

public class NXPWeb {
	/**
	 * Every public method checks this for null and logs rather than throwing.
	 */
	private INXPWeb web;

	private NXPWebListener onStartedLoadingListener;
	private NXPWebListener onFinishedLoadingListener;
	private NXPWebListener onReceivedErrorListener;
	private NPCloseListener closeListener;

	/**
	 * Static, so it is shared by all instances. An entry stays until the fragment reports a close,
	 * so a handle that is never closed stays reachable.
	 */
	private static NXPWebCache webCache = new NXPWebCache();
	private int webId;

	public static NXPWeb create(@Nullable NXPWebSettings webSettings) {
		ToyLog.d("create webSettings : " + webSettings);

		NXPWeb web = new NXPWeb(webSettings);
		// The id is assigned only here; until then `webId` is 0.
		webCache.addToCache(web);

		return web;
	}

	/**
	 * Returns null for an id that was never issued or whose web has closed.
	 */
	public static NXPWeb findWebById(int webId) {
		return webCache.get(webId);
	}

	private NXPWeb(NXPWebSettings webSettings) {
		this.web = NXPWebFragment.newInstance(webSettings);
		// These callbacks read the listener fields when an event fires, so setters called after
		// `create` still take effect.
		this.web.setWebViewListener(new NXPWebViewListener() {
			@Override
			public void onStartedLoading(String url) {
				ToyLog.d("onStartedLoading : " + url);
				dispatchStartedLoadingCallback(url);
			}

			@Override
			public void onFinishedLoading(String url) {
				ToyLog.d("onFinishedLoading : " + url);
				dispatchFinishedLoadingCallback(url);
			}

			@Override
			public void onReceivedError(NXPToyWebResult result) {
				ToyLog.d("onReceivedError : " + result);
				dispatchReceivedErrorCallback(result);
			}
		});

		this.web.setCloseListener(new NPCloseListener() {
			@Override
			public void onClose(NXToyCloseResult result) {
				ToyLog.d("onClose : " + result);

				// The tag is set only when a close listener exists. The cache entry is removed
				// either way, after the callback.
				if(closeListener != null) {
					result.requestTag = NXToyRequestTag.InAppWebView.getValue();
					closeListener.onClose(result);
				}

				webCache.removeFromCache(webId);
			}
		});
	}

	//전처리
	public void setOnStartedLoadingListener(NXPWebListener webListener) {
		this.onStartedLoadingListener = webListener;
	}

	public void setOnFinishedLoadingListener(NXPWebListener webListener) {
		this.onFinishedLoadingListener = webListener;
	}

	public void setOnReceivedErrorListener(NXPWebListener webListener) {
		this.onReceivedErrorListener = webListener;
	}

	public void setCloseListener(NPCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	//로드
	public void show(@NonNull Activity activity, String URL) {
		if(web == null) {
			ToyLog.d("Cannot show web. Web is null");
			return;
		}

		ToyLog.d("show web, url : " + URL);
		web.show(activity, URL);
	}

	public void show(@NonNull Activity activity, NXPWebURLRequest request) {
		if(web == null) {
			ToyLog.d("Cannot show web. Web is null");
			return;
		}

		ToyLog.d("show web, request : " + request);
		web.show(activity, request);
	}

	public void load(String URL) {
		// A missing or blank URL is dropped with a log entry before the fragment is even checked.
		if(NXStringUtil.isNull(URL)) {
			ToyLog.d("url is null or empty.");
			return;
		}

		if(web == null) {
			ToyLog.d("Web is null. Cannot load " + URL);
			return;
		}

		ToyLog.d("NXPWeb load url. url : " + URL);
		web.load(URL);
	}

	public void load(NXPWebURLRequest request) {
		if(request == null) {
			ToyLog.d("request is null.");
			return;
		}

		if(web == null) {
			ToyLog.d("Web is null. Cannot load request : " + request);
			return;
		}

		ToyLog.d("Load request : " + request);
		web.load(request);
	}

	//종료
	public void close() {
		if(web != null) {
			web.close();
		}
	}

	//기타
	public void setWebSettings(NXPWebSettings webSettings) {
		if(webSettings == null) {
			ToyLog.d("Failed setWebSettings. webSettings is null");
			return;
		}

		if(web == null) {
			ToyLog.d("Cannot set webSettings. Web is null");
			return;
		}

		web.setWebSettings(webSettings);
	}

	public NXPWebSettings getWebSettings() {
		if(web == null) {
			ToyLog.d("Cannot get webSettings. Web is null");
			// Null here means there is no fragment, not that the settings are empty.
			return null;
		}

		return web.getWebSettings();
	}

	public boolean canGoBack() {
		if(web == null) {
			ToyLog.d("Failed to check canGoBack. Web is null");
			// Reports false when there is no fragment, so the caller acts as if there were no
			// history.
			return false;
		}

		boolean canGoBack = web.canGoBack();
		ToyLog.d("canGoBack : " + (canGoBack ? "true" : "false"));

		return canGoBack;
	}

	public void goBack() {
		if(web == null) {
			ToyLog.d("Cannot go back. Web is null");
			return;
		}

		ToyLog.d("goBack");
		web.goBack();
	}

	//내부 함수
	private void dispatchStartedLoadingCallback(String url) {
		if(onStartedLoadingListener != null) {
			// A new result is built per event, holding only the URL and the tag.
			NXPToyWebResult result = new NXPToyWebResult();
			result.result.url = url;
			result.requestTag = NXToyRequestTag.InAppWebView.getValue();

			onStartedLoadingListener.onResult(result);
		}
	}

	private void dispatchFinishedLoadingCallback(String url) {
		if(onFinishedLoadingListener != null) {
			NXPToyWebResult result = new NXPToyWebResult();
			result.result.url = url;
			result.requestTag = NXToyRequestTag.InAppWebView.getValue();

			onFinishedLoadingListener.onResult(result);
		}
	}

	private void dispatchReceivedErrorCallback(NXPToyWebResult result) {
		if(onReceivedErrorListener != null) {
			// The fragment's own result object is reused; its tag is overwritten, not copied.
			result.requestTag = NXToyRequestTag.InAppWebView.getValue();
			onReceivedErrorListener.onResult(result);
		}
	}

	/**
	 * Ids come from a counter that is never reset or reused, so a removed id stays unassigned.
	 */
	private static class NXPWebCache {
		private SparseArray<NXPWeb> cachedWebs;
		private int lastWebId = 0;

		public NXPWebCache() {
			this.cachedWebs = new SparseArray<>();
		}

		private void addToCache(NXPWeb web) {
			// Pre-increment makes the first id 1 and the next 2, so 0 never names a cached web.
			web.webId = ++lastWebId;
			cachedWebs.put(web.webId, web);
		}

		private void removeFromCache(int webId) {
			// `SparseArray.remove` ignores an id that is absent, so a repeated close is harmless.
			cachedWebs.remove(webId);
		}

		private NXPWeb get(int webId) {
			return cachedWebs.get(webId);
		}
	}
}
