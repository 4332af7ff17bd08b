/*
 * Lists community banners in a vertical RecyclerView of NXPCommunityBannerItem rows. The adapter
 * keeps its own copy of the banners, the current orientation and one aspect-ratio string per
 * orientation. When binding, each row gets its banner plus the ratio for that orientation. A tap
 * travels from the item to the adapter's listener, then to notifyOnClickBanner and finally to
 * bannerListener.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public class NXPCommunityBannerListView extends NXPConstraintLayout implements NXPCommunityContentView {

    private NXPCommunityBannerListener bannerListener;

    /**
     * Null when the layout has no recycler_view. Every setter checks it, so in that case they all
     * do nothing.
     */
    private BannerListAdapter adapter;

    public NXPCommunityBannerListView(Context context) {
        super(context);
    }

    public NXPCommunityBannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if(recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            BannerListAdapter adapter = new BannerListAdapter();
            recyclerView.setAdapter(adapter);

            this.adapter = adapter;
        }
    }

    public void setBannerListener(NXPCommunityBannerListener l) {
        bannerListener = l;
    }

    /**
     * bannerListener is read when the tap happens, so a listener set after rows exist still
     * receives it.
     */
    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if(bannerListener != null) {
            bannerListener.onClickBanner(banner);
        }
    }

    /**
     * Only stores the ratios without rebinding. They take effect at the next bind from setBanners
     * or an orientation change, so call this before setBanners.
     */
    public void setDimensionRatio(String dimensionRatioLandscape, String dimensionRatioPortrait) {
        if(adapter != null) {
            adapter.setDimensionRatio(dimensionRatioLandscape, dimensionRatioPortrait);
        }
    }

    public void setBanners(List<NXToyCommunityBanner> banners) {
        if(adapter != null) {
            adapter.setBanners(banners);
        }
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        if(adapter != null) {
            adapter.setOrientation(screenOrientation);
        }
    }

    class BannerListAdapter extends RecyclerView.Adapter<BannerItemViewHolder> {

        private final List<NXToyCommunityBanner> banners = new ArrayList<>();

        /**
         * Starts as UNDEFINED so the first real orientation always causes a rebind. Until then
         * rows use the portrait ratio and the vertical image.
         */
        private int orientation = Configuration.ORIENTATION_UNDEFINED;

        private String dimensionRatioLandscape;
        private String dimensionRatioPortrait;

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list
         * are not seen. A null list empties the adapter, and either way every row rebinds.
         */
        void setBanners(List<NXToyCommunityBanner> banners) {
            this.banners.clear();
            if(banners != null) {
                this.banners.addAll(banners);
            }
            notifyDataSetChanged();
        }

        public void setDimensionRatio(String dimensionRatioLandscape, String dimensionRatioPortrait) {
            this.dimensionRatioLandscape = dimensionRatioLandscape;
            this.dimensionRatioPortrait = dimensionRatioPortrait;
        }

        void setOrientation(int orientation) {
            // Only a real change rebinds. For example, ORIENTATION_LANDSCAPE passed twice rebinds
            // once.
            if(this.orientation != orientation) {
                this.orientation = orientation;
                notifyDataSetChanged();
            }
        }

        private NXToyCommunityBanner getBanner(int position) {
            // Any position outside the list gives null, which leaves that row's image unchanged.
            if(0 <= position && position < banners.size()) {
                return banners.get(position);
            }
            return null;
        }

        @Override
        public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout's root must be an NXPCommunityBannerItem or this cast fails. attachToRoot
            // is false because RecyclerView attaches the row itself.
            NXPCommunityBannerItem itemView = (NXPCommunityBannerItem) LayoutInflater.from(getContext())
                    .inflate(R.layout.nxp_community_banner_item, parent, false);

            itemView.setOnClickBannerListener(new NXPCommunityBannerItem.OnClickBannerListener() {
                @Override
                public void onClickBanner(NXToyCommunityBanner banner) {
                    notifyOnClickBanner(banner);
                }
            });
            return new BannerItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BannerItemViewHolder holder, int position) {
            // The landscape ratio is used only for ORIENTATION_LANDSCAPE. Every other value uses
            // the portrait ratio, matching the image choice in NXPCommunityBannerItem.
            holder.setBanner(getBanner(position), orientation);
            holder.setDimensionRatio(orientation == Configuration.ORIENTATION_LANDSCAPE ? dimensionRatioLandscape :
                    dimensionRatioPortrait);
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }
    }

    class BannerItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImageView;

        public BannerItemViewHolder(NXPCommunityBannerItem itemView) {
            super(itemView);

            // Rows fill the list's width, and their height follows the banner image.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bannerImageView = (ImageView) itemView.findViewById(R.id.banner_image_view);
        }

        void setDimensionRatio(String ratio) {
            if(bannerImageView != null) {
                // A height of 0 with dimensionRatio lets ConstraintLayout work out the height from
                // the width. For example, "16:9" at 1080 px wide gives about 608 px.
                ConstraintLayout.LayoutParams bannerLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                bannerLayoutParams.dimensionRatio = ratio;
                bannerImageView.setLayoutParams(bannerLayoutParams);
            }
        }

        void setBanner(NXToyCommunityBanner banner, int orientation) {
            NXPCommunityBannerItem item = (NXPCommunityBannerItem) this.itemView;
            item.setBanner(banner, orientation);
        }
    }
}
