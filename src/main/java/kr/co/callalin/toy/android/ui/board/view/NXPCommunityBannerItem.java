/*
 * Shows one community banner image and reports taps on it. The image URL is chosen from the
 * orientation passed to setBanner: horizontal for landscape, vertical otherwise. The image is
 * loaded through the Universal Image Loader singleton, which is set up on first use with disk
 * caching. Taps pass through NXClickListener to the registered OnClickBannerListener along with
 * the current banner.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public class NXPCommunityBannerItem extends NXPConstraintLayout {

    public interface OnClickBannerListener {
        void onClickBanner(NXToyCommunityBanner banner);
    }

    private ImageView bannerImageView;

    private OnClickBannerListener onClickBannerListener;

    private NXToyCommunityBanner banner;

    public NXPCommunityBannerItem(Context context) {
        super(context);
    }

    public NXPCommunityBannerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        bannerImageView = (ImageView) findViewById(R.id.banner_image_view);

        // Taps arrive through onSwallowClick. The listener receives whatever banner was set last,
        // which may be null.
        setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                notifyOnClickBanner();
            }
        });
    }

    public void setOnClickBannerListener(OnClickBannerListener l) {
        onClickBannerListener = l;
    }

    private void notifyOnClickBanner() {
        if(onClickBannerListener != null) {
            onClickBannerListener.onClickBanner(banner);
        }
    }

    /**
     * Stores the banner and draws it at once. Drawing needs bannerImageView, which initView finds.
     */
    public void setBanner(NXToyCommunityBanner banner, int orientation) {
        this.banner = banner;
        displayBanner(orientation);
    }

    public NXToyCommunityBanner getBanner() {
        return banner;
    }

    private void displayBanner(int orientation) {
        // With no image view or a null banner nothing is drawn, so any earlier image stays on
        // screen.
        if(bannerImageView != null && banner != null) {
            String imageUrl;
            // Only ORIENTATION_LANDSCAPE picks the horizontal image. Portrait, square and
            // undefined all use the vertical one.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageUrl = banner.horizontalImageUrl;
            } else {
                imageUrl = banner.verticalImageUrl;
            }

            if(NXStringUtil.isNull(imageUrl)) {
                // Clears the picture so a reused view does not keep showing the previous banner's
                // image.
                bannerImageView.setImageDrawable(null);
                return;
            }

            ensureInitImageLoader();
            ImageLoader.getInstance().displayImage(imageUrl, bannerImageView);
        }
    }

    /**
     * ImageLoader is one instance for the whole process. Only the first call configures it, with
     * disk caching on by default, and every later banner reuses that setup.
     */
    private void ensureInitImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(config);
        }
    }
}
