/*
 * Shows an endlessly looping, horizontally paged banner carousel with a dot indicator that
 * advances itself every five seconds. With more than one banner, the adapter pads the pages with a
 * copy of the last banner at the front and a copy of the first at the end. When the pager comes to
 * rest on either copy, the view jumps without animation to the matching real page, so neither
 * swiping nor auto-advance reaches an edge. The page-change callbacks keep selectedPageIndex
 * current, map it to a dot index, and restart or cancel the single pending auto-scroll post.
 * startAutoScroll does nothing until setBanners has created the adapter.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public class NXPCommunityFullBannerView extends NXPConstraintLayout implements ViewPager.OnPageChangeListener, NXPCommunityContentView {
    /**
     * Pager adapter over the banner list that adds the two wrap-around copies and caches one
     * inflated item view per page position.
     */
    class BannerViewPagerAdapter extends PagerAdapter {
        private final List<NXToyCommunityBanner> banners;
        private final int pageCount;

        /**
         * Keyed by page position, and it lasts only as long as this adapter, which setBanners
         * replaces with a new one on every call.
         */
        private SparseArray<NXPCommunityBannerItem> cachedBannerItems = new SparseArray<>();

        BannerViewPagerAdapter(List<NXToyCommunityBanner> banners) {
            this.banners = banners;
            int bannersCount = this.banners != null ? this.banners.size() : 0;
            // Zero or one banner needs no looping, so the count stays as it is; otherwise two
            // copies are added, e.g. 3 banners give 5 pages.
            this.pageCount = bannersCount > 1 ? (bannersCount + 2) : bannersCount;
        }

        private int orientation = Configuration.ORIENTATION_UNDEFINED;

        /**
         * getItemPosition answers POSITION_NONE, so notifyDataSetChanged makes the pager destroy
         * and re-instantiate every page, and instantiateItem then applies the new orientation.
         */
        void setOrientation(int orientation) {
            if (this.orientation != orientation) {
                this.orientation = orientation;
                notifyDataSetChanged();
            }
        }

        /**
         * Maps a padded position to its banner. With 3 banners (5 pages), position 0 gives banner
         * 2, positions 1 to 3 give banners 0 to 2, and position 4 gives banner 0. Any other
         * position gives null.
         */
        private NXToyCommunityBanner getBanner(int position) {
            NXToyCommunityBanner banner = null;

            if (pageCount == 0) {
            } else if (pageCount == 1) {
                if (position == 0) {
                    banner = banners.get(position);
                }
            } else if (position == 0) {
                banner = banners.get(banners.size() - 1);
            } else if (position > 0 && position < pageCount - 1) {
                banner = banners.get(position - 1);
            } else if (position == pageCount - 1) {
                banner = banners.get(0);
            }

            return banner;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A cached view is reused, but setBanner still runs below each time so the view picks
            // up the current orientation.
            NXPCommunityBannerItem item = cachedBannerItems.get(position);

            if (item == null) {
                item = (NXPCommunityBannerItem)View.inflate(getContext(), R.layout.nxp_community_banner_item, null);

                // Clicks go through the outer view, so whichever listener setBannerListener holds
                // at click time is notified.
                item.setOnClickBannerListener(new NXPCommunityBannerItem.OnClickBannerListener() {
                    @Override
                    public void onClickBanner(NXToyCommunityBanner banner) {
                        notifyOnClickBanner(banner);
                    }
                });

                cachedBannerItems.put(position, item);
            }

            item.setBanner(getBanner(position), orientation);

            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((NXPCommunityBannerItem)object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    private static final int autoScrollInterval = 5000;

    private ViewPager viewPager;
    private NXPCommunityPageIndicator pageIndicator;
    private NXPCommunityBannerListener bannerListener;

    private int selectedPageIndex;
    private Handler autoScrollHandler;

    private BannerViewPagerAdapter pagerAdapter;

    public NXPCommunityFullBannerView(Context context) {
        super(context);
    }

    public NXPCommunityFullBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityFullBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        pageIndicator = (NXPCommunityPageIndicator)findViewById(R.id.page_indicator);

        viewPager = (ViewPager)findViewById(R.id.banner_view_pager);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }

        // Bound to the main looper so the runnable can drive the ViewPager.
        autoScrollHandler = new Handler(Looper.getMainLooper());
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerListener != null) {
            bannerListener.onClickBanner(banner);
        }
    }

    public void setBanners(List<NXToyCommunityBanner> banners) {
        int bannerCount = banners != null ? banners.size() : 0;

        if (viewPager != null) {
            BannerViewPagerAdapter adapter = new BannerViewPagerAdapter(banners);
            viewPager.setAdapter(adapter);
            pagerAdapter = adapter;

            if (bannerCount > 1) {
                // Page 1 is the first real banner; page 0 is the copy of the last one.
                viewPager.setCurrentItem(1, false);
                selectedPageIndex = 1;

            } else {
                viewPager.setCurrentItem(0, false);
                selectedPageIndex = 0;
            }
        }

        if (pageIndicator != null) {
            // The indicator gets the real banner count, not the padded page count.
            pageIndicator.setPageCount(bannerCount);
        }
    }

    /**
     * Showing the view starts auto-scroll and hiding it cancels it, so the parent views only need
     * to toggle visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        // A count above 1 only occurs with two or more banners (padded to at least 4). Removing
        // first keeps at most one post pending, so repeated calls just restart the delay.
        if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler.postDelayed(autoScrollRunnable, autoScrollInterval);
        }
    }

    public void stopAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Moves one page per post. onPageScrollStateChanged posts it again once the scroll settles,
     * and if the smooth scroll lands on the trailing copy, the idle handler resolves it.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
                viewPager.setCurrentItem(selectedPageIndex + 1);
            }
        }
    };

    @Override
    public void setScreenOrientation(int orientation) {
        if (pagerAdapter != null) {
            pagerAdapter.setOrientation(orientation);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedPageIndex = position;

        if (pagerAdapter != null && pageIndicator != null) {
            int pageCount = pagerAdapter.getCount();

            if (pageCount > 1) {
                int indicatorIndex;

                // Converts a padded position to a dot index. With 5 pages, position 0 (copy of the
                // last banner) gives 2, position 4 (copy of the first) gives 0, and position 3
                // gives 2.
                if (selectedPageIndex <= 0) {
                    indicatorIndex = pageCount - 3;
                } else if (selectedPageIndex >= pageCount - 1) {
                    indicatorIndex = 0;
                } else {
                    indicatorIndex = selectedPageIndex - 1;
                }

                pageIndicator.setCurrentIndex(indicatorIndex);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pagerAdapter != null) {
            // Cancels the pending advance so it cannot move the page under the user's finger.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                stopAutoScroll();

            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                int pageCount = pagerAdapter.getCount();

                if (pageCount > 1) {
                    // Resting on a copy: with 5 pages, position 0 jumps to 3 and position 4 jumps
                    // to 1, both showing the same banner without animation. Auto-scroll restarts
                    // after every settle, including one that follows a drag.
                    if (selectedPageIndex == 0) {
                        viewPager.setCurrentItem(pageCount - 2, false);
                    } else if (selectedPageIndex == pageCount - 1) {
                        viewPager.setCurrentItem(1, false);
                    }

                    startAutoScroll();
                }
            }
        }
    }
}
