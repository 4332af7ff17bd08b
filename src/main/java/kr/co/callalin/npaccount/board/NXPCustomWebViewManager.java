/*
 * Keeps at most one custom web view, added over an activity's content in its decor view. show
 * creates it or updates its margins, goUrl and goBack drive it, and close detaches and clears it.
 * Every view-touching step runs on the main thread, either inline when already there or posted to
 * it. The caller's listener gets a result object from each public action except canGoBack, even
 * when no view is showing. isShowing, meaning a view exists and has a parent, is the check every
 * operation makes first.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 웹뷰를 노출 및 관리하는 클래스
 */
public class NXPCustomWebViewManager {

	private static class Singleton {
		private static final NXPCustomWebViewManager instance = new NXPCustomWebViewManager();
	}

	public static NXPCustomWebViewManager getInstance() {
		return Singleton.instance;
	}

	/**
	 * Null when nothing is shown. removeCustomViewFromParent is the only place that clears it.
	 */
	private NXPCustomWebView customWebView;

	private NXPCustomWebViewManager() {
	}

	/**
	 * 웹뷰를 노출한다.
	 *
	 * @param margin margin값은 화면안쪽으로의 여백을 의미한다.
	 *               화면을 가득채우려면 모든값이 0이여야한다.<br>
	 */
	public void show(@NonNull final Activity activity, @NonNull final Rect margin, @Nullable final NPListener listener) {

		// Activity.runOnUiThread runs the task at once on the UI thread and posts it otherwise,
		// matching the private helper used by the other methods.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An existing view is reused as it is: only its margins change, and it stays in
				// whatever activity it was first added to.
				if (isShowing()) {

					// The cast holds for views made by this class, because creation sets
					// FrameLayout.LayoutParams.
					FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) customWebView.getLayoutParams();
					ToyLog.dd("layoutParam :" + layoutParam);
					if (layoutParam != null) {
						ToyLog.dd("layoutParam class name:" + layoutParam.getClass().getName());
						setMargin(layoutParam, margin);
						// invalidate and requestLayout make the new margins take effect without
						// re-adding the view.
						customWebView.invalidate();
						customWebView.requestLayout();
					}

					dispatchResult(listener, new NXShowCustomWebResult());

				} else {

					customWebView = new NXPCustomWebView(activity);
					// MATCH_PARENT with margins insets the view from each edge: Rect(0, 100, 0, 0)
					// leaves 100 px free at the top.
					FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					setMargin(layoutParam, margin);
					customWebView.setLayoutParams(layoutParam);
					// Added to the decor view, so it covers the whole window including the
					// activity's own content.
					getDecorView(activity).addView(customWebView);

					dispatchResult(listener, new NXShowCustomWebResult());

				}
			}
		});

	}

	/**
	 * 노출된 웹뷰가 있는지 확인한다.
	 *
	 * @return true : 노출된 웹뷰가 있다. false : 노출된 웹뷰가 없다.
	 */
	public boolean isShowing() {
		// A view that exists but has been detached from its parent counts as not showing.
		return customWebView != null && customWebView.getParent() != null;
	}

	/**
	 * 해당 URL을 웹뷰에 로드한다.<br>
	 */
	public void goUrl(@NonNull final String url, @Nullable final String postData, @Nullable final NPListener listener) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no view, the listener is still called at once so callers are not left
				// waiting.
				if (isShowing() == false) {
					dispatchResult(listener, new NXPGoUrlCustomWebResult());
				} else {
					// The listener fires once the load ends, with the same result type whether the
					// page completed or reported an error.
					customWebView.loadUrl(url, postData, new NXPCustomWebView.NXPCustomWebViewListener() {
						@Override
						public void onLoadCompleted(String url) {
							dispatchResult(listener, new NXPGoUrlCustomWebResult());
						}

						@Override
						public void onError(int errorCode, String description, String failingUrl) {
							ToyLog.dd("onError, code:" + errorCode + ", description:" + description + ", failUrl:" + failingUrl);
							dispatchResult(listener, new NXPGoUrlCustomWebResult());
						}
					});
				}
			}
		});
	}

	/**
	 * 이전 페이지로 이동이 가능한지 체크한다.
	 *
	 * @return true : 이전 페이지로 이동할수 있다. false : 이전 페이지로 이동할수 없다.
	 */
	public boolean canGoBack() {
		// Runs on the caller's thread rather than being posted to the main thread.
		return isShowing() ? customWebView.canGoBack() : false;
	}

	/**
	 * 이전 페이지로 이동한다.
	 */
	public void goBack(@Nullable final NPListener listener) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					// No load callback is passed, so the listener below is told at once, not when
					// the previous page has loaded.
					customWebView.goBack(null);
				}
				dispatchResult(listener, new NXPGoUrlCustomWebResult());
			}
		});
	}

	/**
	 * 웹뷰를 닫는다.
	 */
	public void close(@Nullable final NPListener listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Also runs when nothing is showing. The helper then returns early and the close
				// result is still sent.
				removeCustomViewFromParent();
				dispatchResult(listener, new NXCloseCustomWebResult());
			}
		});
	}

	/**
	 * On the main thread the task runs before the public method returns, so listeners can fire
	 * synchronously. From other threads it is queued on the main looper.
	 */
	private void runOnUiThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(task);
		}
	}

	private boolean removeCustomViewFromParent() {
		if (customWebView == null) {
			return false;
		}
		ViewGroup parentViewGroup = getParentViewGroup(customWebView);
		if (parentViewGroup != null) {
			parentViewGroup.removeView(customWebView);
		}
		// Cleared before the reference is dropped, so the next show always builds a new view.
		customWebView.clear();
		customWebView = null;
		return true;
	}

	/**
	 * Copies the Rect's four sides into the matching margins in pixels.
	 */
	private void setMargin(FrameLayout.LayoutParams layoutParams, Rect margin) {
		layoutParams.topMargin = margin.top;
		layoutParams.bottomMargin = margin.bottom;
		layoutParams.leftMargin = margin.left;
		layoutParams.rightMargin = margin.right;
	}

	private ViewGroup getDecorView(Activity activity) {
		return (ViewGroup) activity.getWindow().getDecorView();
	}

	@Nullable
	private ViewGroup getParentViewGroup(View view) {
		ViewParent parentView = view.getParent();
		// Returns null when the parent is missing or is not a ViewGroup, in which case nothing is
		// removed.
		return parentView instanceof ViewGroup ? (ViewGroup) parentView : null;
	}

	/**
	 * A null listener is allowed, and the result is then discarded.
	 */
	private void dispatchResult(@Nullable NPListener listener, NXToyResult result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}

}
