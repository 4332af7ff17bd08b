/*
 * Splits the community home screen into two slots, place1 and place2, each a content view that can
 * show a full banner, a banner list or a thread list. setCommunityInfo reads the home type from
 * the result and fills the slots for that type, hiding place2 for the one-slot types. It then
 * applies the last known orientation. With both slots visible they sit side by side in landscape
 * and stacked in portrait; with one slot, place1 fills the view. Visibility changes of this view
 * reach both slots as resume and pause, which start or stop full-banner auto-scroll.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

// 배너 or 쓰레드 위젯 2개를 조합하여 표시
public class NXPCommunityHomeView extends NXPConstraintLayout implements NXPCommunityContentView {
    private NXPCommunityHomeContentView place1;
    private NXPCommunityHomeContentView place2;

    /**
     * The prepare methods read the slot data from here; it is stored even when it turns out to be
     * empty.
     */
    private NXToyGetCommunityResult communityInfo;

    public NXPCommunityHomeView(Context context) {
        super(context);
    }

    public NXPCommunityHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        place1 = (NXPCommunityHomeContentView)findViewById(R.id.place1);

        place2 = (NXPCommunityHomeContentView)findViewById(R.id.place2);
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        if (place1 != null) {
            place1.setBannerListener(bannerListener);
        }

        if (place2 != null) {
            place2.setBannerListener(bannerListener);
        }
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        if (place1 != null) {
            place1.setThreadListener(threadListener);
        }

        if (place2 != null) {
            place2.setThreadListener(threadListener);
        }
    }

    public void resume() {
        if (place1 != null) {
            place1.resume();
        }

        if (place2 != null) {
            place2.resume();
        }
    }

    public void pause() {
        if (place1 != null) {
            place1.pause();
        }

        if (place2 != null) {
            place2.pause();
        }
    }

    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        this.communityInfo = communityInfo;

        // A null result or home leaves both slots as they were.
        if (this.communityInfo == null || this.communityInfo.communityHome == null) {
            return;
        }

        NXToyCommunityHome.NXToyCommunityHomeType homeType = NXToyCommunityHome.NXToyCommunityHomeType.valueOrNullOf(this.communityInfo.communityHome.communityHomeType);

        if (homeType == null) {
            // 잘못된 값이 내려왔을 경우 처리 없이 그냥 종료
            return;
        }

        // TYPE1 is the full banner alone, TYPE2 a full banner plus a banner list, TYPE3 a banner
        // list alone, and TYPE4 a full banner plus a thread list titled with userTitle.
        switch (homeType) {
            case TYPE1: prepareHomeType1(); break;
            case TYPE2: prepareHomeType2(); break;
            case TYPE3: prepareHomeType3(); break;
            case TYPE4: prepareHomeType4(); break;
            default: break;
        }

        // setScreenOrientation ignores an unchanged value, so the known orientation is pushed here
        // to the content just shown. While it is still undefined, layout waits for the first
        // setScreenOrientation call.
        if (orientation != Configuration.ORIENTATION_UNDEFINED) {
            if (place1 != null && place1.getVisibility() == View.VISIBLE) {
                place1.setScreenOrientation(orientation);
            }

            if (place2 != null && place2.getVisibility() == View.VISIBLE) {
                place2.setScreenOrientation(orientation);
            }

            layoutContentView();
        }
    }

    private void prepareHomeType1() {
        if (place2 != null) {
            place2.setVisibility(View.GONE);
        }

        if (place1 != null) {
            // A missing place1 entry passes null, and the full banner then gets an adapter with no
            // pages.
            List<NXToyCommunityBanner> banners = communityInfo.communityHome.place1 != null ?
                    communityInfo.communityHome.place1.banners : null;

            place1.showFullBanner(banners);
        }
    }

    private void prepareHomeType2() {
        List<NXToyCommunityBanner> banners = communityInfo.communityHome.place1 != null ?
                communityInfo.communityHome.place1.banners : null;

        place1.showFullBanner(banners);

        banners = communityInfo.communityHome.place2 != null ?
                communityInfo.communityHome.place2.banners : null;

        // The first ratio is the landscape one and the second the portrait one, matching
        // showBannerList's parameters.
        place2.showBannerList(banners, "820:218", "940:218");
    }

    private void prepareHomeType3() {
        if (place2 != null) {
            place2.setVisibility(View.GONE);
        }

        if (place1 != null) {
            List<NXToyCommunityBanner> banners = communityInfo.communityHome.place1 != null ?
                    communityInfo.communityHome.place1.banners : null;

            // Same order for the single-slot list: landscape ratio first, then portrait.
            place1.showBannerList(banners, "1640:480", "940:480");
        }
    }

    private void prepareHomeType4() {
        List<NXToyCommunityBanner> banners = communityInfo.communityHome.place1 != null ?
                communityInfo.communityHome.place1.banners : null;

        place1.showFullBanner(banners);

        List<NXToyCommunityThread> threads = communityInfo.communityHome.place2 != null ?
                communityInfo.communityHome.place2.threads : null;

        // The title comes from the top-level result, not from place2.
        place2.showThreadList(communityInfo.userTitle, threads);
    }

    /**
     * Last orientation received; it stays undefined until setScreenOrientation is first called.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void setScreenOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;

            // Hidden slots are skipped; a slot shown later receives the orientation from
            // setCommunityInfo.
            if (place1 != null && place1.getVisibility() == View.VISIBLE) {
                place1.setScreenOrientation(orientation);
            }

            if (place2 != null && place2.getVisibility() == View.VISIBLE) {
                place2.setScreenOrientation(orientation);
            }

            layoutContentView();
        }
    }

    private void layoutContentView() {
        // Nothing is laid out unless place1 is showing; every home type puts content in place1.
        if (place1 == null || place1.getVisibility() != View.VISIBLE) {
            return;
        }

        if (place2 != null && place2.getVisibility() == View.VISIBLE) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutLandscapeContentView();

            } else {
                layoutPortraitContentView();
            }

        } else {
            // A single slot takes the whole view, and the new params drop any ratio or constraint
            // left from a two-slot layout.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            place1.setLayoutParams(params);
        }
    }

    private void layoutLandscapeContentView() {
        // Width is MATCH_CONSTRAINT with an 820:820 ratio, so place1 is as wide as it is tall at
        // full height. place2 fills the width from place1's right edge to this view's right edge.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.dimensionRatio = "820:820";
        place1.setLayoutParams(params);

        params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);

        params.leftToRight = R.id.place1;
        params.rightToRight = this.getId();
        place2.setLayoutParams(params);
    }

    private void layoutPortraitContentView() {
        // Stacked form: place1 spans the width with its height set by the 940:820 ratio, and
        // place2 runs from place1's bottom to this view's bottom.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.dimensionRatio = "940:820";
        place1.setLayoutParams(params);

        params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        params.topToBottom = R.id.place1;
        params.bottomToBottom = this.getId();
        place2.setLayoutParams(params);
    }

    /**
     * Hiding this view pauses both slots and showing it resumes them; each slot then acts only on
     * a visible full banner.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            this.resume();
        } else {
            this.pause();
        }
    }
}
