/*
 * Shows a list of banners one at a time in a full-screen dialog whose page content is drawn by a
 * WebView inside an NXPBannerView. The caller creates the dialog with newInstance and must pass a
 * non-empty list to setBannerInfoList before the view is built, because activityCreated loads the
 * first entry and every listener reads bannerList. The close button and the back key both advance
 * currentBannerIdx, and NXBannerManager dismisses the dialog once the index passes the end. The
 * "don't show today" checkbox records or clears a skip date for the banner on screen, and a
 * configuration change rebuilds the layout while keeping the same WebView and the current
 * position.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView.NXPBannerCheckBoxChangeListener;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView.NXPBannerClickListener;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
public class NPFullBannerDialog extends NPDialogBase {
	
	public static final String	TAG	= "NPFullBannerDialog";

	private NXPBannerView			bannerView;
	
	private NXBannerManager			bannerManager;

	private List<NXToyBanner>	bannerList;


	private static final int WORK_ON_BTN_TYPE_NONE = 2;
	
	public static NPFullBannerDialog newInstance(Activity activity) {

		NPFullBannerDialog dialogFragment = new NPFullBannerDialog();
		Bundle arg = new Bundle();

		arg.putInt("android:" + "theme", getToyDefaultTheme(activity));

		dialogFragment.setArguments(arg);

		return dialogFragment;
	}

	// Index into bannerList of the banner on screen, also the key handed to the view, so clicks
	// and checkbox changes map back to this entry.
	private int	currentBannerIdx;

	@Override
	public View createView() {

		// createView also runs again on a configuration change, so this reset is put back in
		// onConfigurationChanged.
		currentBannerIdx = 0;
		
		bannerManager = NXBannerManager.getInstance(applicationContext);

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		String dontShowTodayText = localeManager.getString(R.string.dont_show_today);

		bannerView = (NXPBannerView)View.inflate(applicationContext, R.layout.nxp_banner_view, null);

		bannerView.setOnCloseButtonClickListener(new NXClickListener() {

			@Override
			protected void onSwallowClick(View view) {
				onBackPressed();
			}
		});

		bannerView.setOnBannerClickListener(new NXPBannerClickListener() {
			
			@Override
			public void onClick(int key, int which) {
				// Keys below zero cannot index bannerList, so the click is logged and dropped.
				if(key < 0){
					ToyLog.d("key is invalid banner key:" + key);
					return ;
				}
				
				// the button index is flipped before it is handed to the banner manager
				int realWhichIsOpenOut = 0;
				if(which == 0){
					realWhichIsOpenOut = 1;
				}
				else{
					realWhichIsOpenOut = 0;
				}
				
				// The key is the index that was passed to loadUrl or setBannerKey, so it selects
				// the banner that was on screen when its page loaded.
				bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerList.get(key), realWhichIsOpenOut);
			}
		});

		bannerView.setOnCheckBoxChangeListener(new NXPBannerCheckBoxChangeListener() {

			@Override
			public void onChangeCheckBox(boolean checked) {
				
				// After the last banner, onBackPressed leaves the index equal to the list size, so
				// a late checkbox event is ignored here rather than reading past the end.
				if(currentBannerIdx >= bannerList.size()){
					ToyLog.d("banner currentIndex is invalid " + " curIndex:" + currentBannerIdx + "  , bannerSize:" + bannerList.size());
					return;
				}
				
				if(checked){
					// Checking stores today's date in yyyyMMdd form against the banner's sn.
					// Unchecking stores an empty string, which clears that date again.
					bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
				}
				else{
					bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
				}
			}
		});
		
		bannerView.setCheckBoxButtonText(dontShowTodayText);

		WebView bannerWebView = createBannerWebView(bannerView);
		bannerView.addBannerWebView(bannerWebView);

		return bannerView;
	}

	// The passed interface is the banner view itself, so page start, finish, error and
	// URL-override events reach NXPBannerView. The WebView takes the activity rather than the
	// application context.
	private WebView createBannerWebView(NXPWebViewClientInterface webviewClientIntetface) {

		WebView bannerWebView = new WebView(getActivity());
		bannerWebView.setVerticalScrollbarOverlay(true);

		bannerWebView.setWebViewClient(new NXPBannerWebViewClient(webviewClientIntetface));
		
		// With a transparent background the banner view shows through until the page paints. Wide
		// viewport plus overview mode scale a wide page down to fit the dialog width.
		bannerWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = bannerWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		return bannerWebView;
	}

	@Override
	protected void activityCreated() {
		
		loadNextBanner();
	}

	@Override
	synchronized public void onBackPressed() {
		// The index moves before the bounds test. With three banners, index 1 becomes 2 and the
		// third banner loads, while index 2 becomes 3 and the dialog is dismissed.
		currentBannerIdx++;
		
		if(currentBannerIdx < bannerList.size()){
			loadNextBanner();
		}
		else{
			bannerManager.dismissBannerDialog(getDialog());
		}
	}

	public void setBannerInfoList(List<NXToyBanner> bannerInfoList) {

		this.bannerList = bannerInfoList;
	}
	
	private void loadNextBanner(){
		NXToyBanner bannerInfo = bannerList.get(currentBannerIdx);

		// The action button is shown only when the banner has button text and its landType is not
		// 2. Otherwise it is removed from the layout entirely.
		if(!NXStringUtil.isNull(bannerInfo.buttonText) && !(bannerInfo.landType == WORK_ON_BTN_TYPE_NONE)){
			
			bannerView.setWorkOnButtonText(bannerInfo.buttonText);
			bannerView.setWorkOnButtonVisibility(View.VISIBLE);
		}
		else{
			bannerView.setWorkOnButtonVisibility(View.GONE);
		}

		/**
		 * checkBox는 체크되어 있지 않음.
		 */
		bannerView.setChecked(false);

		// Each banner starts unchecked, and the index is passed with the URL so later clicks
		// report which banner they came from.
		bannerView.loadUrl(bannerInfo.imgURL, currentBannerIdx);
	}

	// Forwards WebView callbacks to an NXPWebViewClientInterface. With a null interface, the page
	// events are ignored and URL loading falls back to WebViewClient's default.
	private class NXPBannerWebViewClient extends WebViewClient {

		private NXPWebViewClientInterface	webViewClientInterface;

		public NXPBannerWebViewClient(NXPWebViewClientInterface webViewClientInterface) {
			super();
			this.webViewClientInterface = webViewClientInterface;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (webViewClientInterface != null)
				webViewClientInterface.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (webViewClientInterface != null)
				webViewClientInterface.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return webViewClientInterface != null ? webViewClientInterface.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (webViewClientInterface != null)
				webViewClientInterface.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Dialog dialog = getDialog();
		if(dialog != null){
			// The live WebView is detached and the widget state is saved before createView
			// replaces bannerView, so the old page and the user's input survive the rebuild.
			WebView webview = bannerView.removeBannerWebView();
			
			//이전꺼..
			List<NXPUIBackupUtil.ViewData> viewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog,bannerView.getBackupResouceIdList());

			int savedBannerIdx = currentBannerIdx;
			bannerView = (NXPBannerView)createView();
			currentBannerIdx = savedBannerIdx;
			
			bannerView.addBannerWebView(webview);
			// The new view must receive the preserved index as its key, or clicks after rotation
			// would report the first banner.
			bannerView.setBannerKey(currentBannerIdx);
			
			// Saved values are restored only after setContentView, because restoring looks up
			// views inside the dialog's current content.
			dialog.setContentView(bannerView);
			
			//새것..
			NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewDataList);
		}
		
	}
}
