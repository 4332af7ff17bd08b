/*
 * Shows one closing banner whose data arrives as a JSON string in the fragment arguments.
 * createView parses that data, loads the banner image through the shared Universal Image Loader,
 * and wires the image, an optional custom button, the quit button, the close button and the back
 * key. Every one of these actions goes through handleClosingBannerEvent, which passes
 * NXBannerManager.clickClosingBanner a numeric event code: 0 for the image, 1 for the custom
 * button, 2 for quit and 3 for back or close.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPClosingBannerView;

public class NXPClosingBannerDialog extends NPDialogBase{
	
	public static final String	TAG	= "NXPClosingBannerDialog";
	
	/**
	 * Argument key under which newInstance stores the banner JSON that createView reads back.
	 */
	public static final String KEY_ENDING_BANNER_DATA = "endingBannerData";
	
	private static final int WORK_ON_BTN_TYPE_NONE = 2;
	
	private NXToyBanner endingBanner;
	
	private Bitmap closingBannerBitmap;
	
	public static NXPClosingBannerDialog newInstance(Activity activity, String endingBannerStringData) {

		NXPClosingBannerDialog dialogFragment = new NXPClosingBannerDialog();
		Bundle arg = new Bundle();

		arg.putInt("android:" + "theme", getToyDefaultTheme(activity));
		arg.putString(KEY_ENDING_BANNER_DATA, endingBannerStringData);
		
		dialogFragment.setArguments(arg);

		return dialogFragment;
	}
	
	@Override
	public View createView() {

		// The banner data is parsed right after inflation and before anything reads endingBanner.
		// The setter always leaves it non-null, so the field checks below cannot fail on a null
		// banner.
		NXPClosingBannerView closingBannerView = (NXPClosingBannerView)View.inflate(applicationContext, R.layout.nxp_closing_banner_view, null);
		
		setEnddingBannerData(getArguments().getString(KEY_ENDING_BANNER_DATA));
		
		closingBannerView.setOnCloseButtonClickListener(new NXClickListener() {
			
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});
		
		// The image click listener is attached only when there is an image URL, so the default
		// image set in the else branch does not report event 0.
		if(NXStringUtil.isNotNull(endingBanner.imgURL)){
			SimpleImageLoadingListener imageLoadingListenerBridge = createImageLoaderBridge(closingBannerView);
			loadImage(endingBanner.imgURL, imageLoadingListenerBridge);
			
			closingBannerView.setOnClosingBannerClickListener(new NXClickListener() {
				
				@Override
				protected void onSwallowClick(View v) {
					// image clicked
					handleClosingBannerEvent(0);
				}
			});
		}
		else{
			closingBannerView.setDefaultClosingBannerImage();
		}
		
		if(NXStringUtil.isNotNull(endingBanner.buttonText) && !(endingBanner.landType == WORK_ON_BTN_TYPE_NONE)){
			closingBannerView.setCustomButton(endingBanner.buttonText, new NXClickListener() {
				
				@Override
				protected void onSwallowClick(View v) {
					// custom button clicked
					handleClosingBannerEvent(1);
				}
			});
		}
		
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		closingBannerView.setExitButton(localeManager.getString(R.string.quit_game), new NXClickListener() {
			
			@Override
			protected void onSwallowClick(View v) {
				// quit button clicked
				handleClosingBannerEvent(2);
				
			}
		});
		
		return closingBannerView;
	}
	
	/**
	 * The image loader is a process-wide singleton. Each call destroys any existing setup and
	 * re-initialises it with disc caching on, replacing whatever configuration another caller had
	 * set.
	 */
	private void loadImage(@NonNull String imageUrl, ImageLoadingListener handler){
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		if(imageLoader.isInited()){
			imageLoader.destroy();
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.build();

		// Initialize ImageLoader with configuration.
		imageLoader.init(new ImageLoaderConfiguration.Builder(getActivity())
		.defaultDisplayImageOptions(options)
		.build());
		
		ImageLoader.getInstance().loadImage(imageUrl, options, handler);
	}
	
	/**
	 * Does nothing once the fragment is detached from its activity, so events arriving after
	 * detach are dropped.
	 */
	private void handleClosingBannerEvent(int eventType){
		Activity activity = getActivity();
		if(activity != null){
			NXBannerManager bannerManager = NXBannerManager.getInstance(activity);
			bannerManager.clickClosingBanner(activity, NXPClosingBannerDialog.this, endingBanner, eventType);
		}
	}
	
	/**
	 * The handler passed here is the closing banner view. The bridge keeps the decoded bitmap in
	 * closingBannerBitmap before forwarding success, and forwards failures unchanged.
	 */
	private SimpleImageLoadingListener createImageLoaderBridge(final ImageLoadingListener handler){
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			public void onLoadingComplete(String imageUri, View view,android.graphics.Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				
				closingBannerBitmap = loadedImage;
				if(handler != null){
					handler.onLoadingComplete(imageUri, view, loadedImage);
				}
			};
			
			public void onLoadingFailed(String imageUri, View view,com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				
				if(handler != null){
					handler.onLoadingFailed(imageUri, view, failReason);
				}
			};
		};
		
		return listener;
	}
	
	/**
	 * The close button also calls this method, so closing with it is reported as event 3 before
	 * the base class handles the back press.
	 */
	@Override
	public void onBackPressed() {
		// back key
		handleClosingBannerEvent(3);
		super.onBackPressed();
	}
	
	/**
	 * A null or empty string, or JSON that Gson turns into null, leaves a default NXToyBanner in
	 * place. With that default, later code sees empty fields instead of a null banner.
	 */
	private void setEnddingBannerData(String endingBannerStringData){
		ToyLog.d("Set Endding Banner Data. endingBannerJson:" + endingBannerStringData);
		
		if(NXStringUtil.isNotNull(endingBannerStringData)){
			Gson gson = new Gson();
			endingBanner = gson.fromJson(endingBannerStringData, NXToyBanner.class);
		}
		
		if(endingBanner == null){
			endingBanner = new NXToyBanner();
		}
	}
}
