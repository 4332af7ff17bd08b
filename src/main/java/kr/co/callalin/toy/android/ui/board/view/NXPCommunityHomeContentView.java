/*
 * Holds three alternative children, a looping full banner, a banner list and a thread list, and
 * shows one of them at a time. Each show method fills its child, makes it visible, hides the other
 * two, records it as the target for orientation changes and then makes this container visible.
 * resume and pause only reach the full banner, the one child with a timer, and only while it is
 * showing.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPFrameLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

// 배너 or 쓰레드 위젯을 조합하여 표시
public class NXPCommunityHomeContentView extends NXPFrameLayout implements NXPCommunityContentView {
    private NXPCommunityFullBannerView fullBannerView;
    private NXPCommunityBannerListView bannerListView;
    private NXPCommunityThreadListView threadListView;

    /**
     * The child most recently shown, and the only one setScreenOrientation forwards to. If the
     * child for a show call is missing from the layout, this keeps its earlier value.
     */
    private NXPCommunityContentView contentView;

    public NXPCommunityHomeContentView(Context context) {
        super(context);
    }

    public NXPCommunityHomeContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        fullBannerView = (NXPCommunityFullBannerView)findViewById(R.id.full_banner_view);

        bannerListView = (NXPCommunityBannerListView)findViewById(R.id.banner_list_view);

        threadListView = (NXPCommunityThreadListView)findViewById(R.id.thread_list_view);
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        if (fullBannerView != null) {
            fullBannerView.setBannerListener(bannerListener);
        }

        if (bannerListView != null) {
            bannerListView.setBannerListener(bannerListener);
        }
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        if (threadListView != null) {
            threadListView.setThreadListener(threadListener);
        }
    }

    public void resume() {
        // The visibility check keeps a full banner that another show method hid from being
        // restarted; its setVisibility override already stopped it.
        if (fullBannerView != null && fullBannerView.getVisibility() == View.VISIBLE) {
            fullBannerView.startAutoScroll();
        }
    }

    public void pause() {
        if (fullBannerView != null && fullBannerView.getVisibility() == View.VISIBLE) {
            fullBannerView.stopAutoScroll();
        }
    }

    public void showFullBanner(List<NXToyCommunityBanner> banners) {
        if (fullBannerView != null) {
            // The banners go in before the visibility change, because setVisibility(VISIBLE) on
            // the full banner starts auto-scroll only once an adapter with more than one page
            // exists.
            fullBannerView.setBanners(banners);
            fullBannerView.setVisibility(View.VISIBLE);

            contentView = fullBannerView;
        }

        if (bannerListView != null) {
            bannerListView.setVisibility(View.GONE);
        }

        if (threadListView != null) {
            threadListView.setVisibility(View.GONE);
        }

        setVisibility(View.VISIBLE);
    }

    public void showBannerList(List<NXToyCommunityBanner> banners, String dimensionRatioLandscape, String dimensionRatioPortrait) {
        if (bannerListView != null) {
            bannerListView.setDimensionRatio(dimensionRatioLandscape, dimensionRatioPortrait);
            bannerListView.setBanners(banners);
            bannerListView.setVisibility(View.VISIBLE);

            contentView = bannerListView;
        }

        if (fullBannerView != null) {
            // Hiding the full banner here also stops its auto-scroll, through its setVisibility
            // override.
            fullBannerView.setVisibility(View.GONE);
        }

        if (threadListView != null) {
            threadListView.setVisibility(View.GONE);
        }

        setVisibility(View.VISIBLE);
    }

    public void showThreadList(String title, List<NXToyCommunityThread> threads) {
        if (threadListView != null) {
            threadListView.setTitle(title);
            threadListView.setThreads(threads);
            threadListView.setVisibility(View.VISIBLE);

            contentView = threadListView;
        }

        if (fullBannerView != null) {
            fullBannerView.setVisibility(View.GONE);
        }

        if (bannerListView != null) {
            bannerListView.setVisibility(View.GONE);
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * A child shown later gets its orientation from the caller; NXPCommunityHomeView does this at
     * the end of setCommunityInfo.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        if (contentView != null) {
            contentView.setScreenOrientation(orientation);
        }
    }
}
