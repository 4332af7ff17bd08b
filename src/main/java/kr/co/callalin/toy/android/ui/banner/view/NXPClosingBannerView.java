/*
 * Shows the ending banner. It implements the image loader callbacks, shows the bitmap when loading
 * completes, and falls back to the default image when loading fails or is cancelled. The custom
 * and exit buttons keep their layout state until setCustomButton or setExitButton gives them text
 * and a listener and makes them visible. Taps on the image and on the close button go to listeners
 * the caller sets.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Ending banner: the banner image, an optional custom button and the quit button. It receives the
 * image loader's events and shows the loaded bitmap, or the default image when loading fails.
 */
public class NXPClosingBannerView extends NXPLinearLayout implements ImageLoadingListener {

    private ImageView bannerImageView;
    private Button closeButton;
    private Button customButton;
    private Button exitButton;

    public NXPClosingBannerView(Context context) {
        super(context);
    }

    public NXPClosingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPClosingBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Any lookup may give null when the layout lacks the id, and every setter checks for that
        // before using the view.
        bannerImageView = (ImageView) findViewById(R.id.closing_banner_image);
        closeButton = (Button) findViewById(R.id.closeBtn);
        customButton = (Button) findViewById(R.id.closing_banner_custom_btn);
        exitButton = (Button) findViewById(R.id.closing_banner_exit_btn);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener l) {
        if (closeButton != null) {
            closeButton.setOnClickListener(l);
        }
    }

    public void setOnClosingBannerClickListener(View.OnClickListener l) {
        if (bannerImageView != null) {
            bannerImageView.setOnClickListener(l);
        }
    }

    /**
     * With no banner image the game's own icon is shown.
     */
    public void setDefaultClosingBannerImage() {
        if (bannerImageView != null) {
            // The icon is loaded through the PackageManager on every call; nothing is cached.
            bannerImageView.setImageDrawable(getContext().getApplicationInfo().loadIcon(getContext().getPackageManager()));
        }
    }

    public void setCustomButton(String text, View.OnClickListener l) {
        setButton(customButton, text, l);
    }

    public void setExitButton(String text, View.OnClickListener l) {
        setButton(exitButton, text, l);
    }

    /**
     * Shared by both button setters. Only this method makes a button visible, so a button never
     * given text and a listener keeps the visibility it has in the layout.
     */
    private void setButton(Button button, String text, View.OnClickListener l) {
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(l);
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The image area keeps its background until the bitmap arrives.
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure and cancellation both fall back to the default image, so a load that ends
        // without a bitmap still leaves an image in place.
        setDefaultClosingBannerImage();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The bitmap is set on bannerImageView, not on the view argument the loader passes in.
        if (bannerImageView != null) {
            bannerImageView.setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        setDefaultClosingBannerImage();
    }
}
