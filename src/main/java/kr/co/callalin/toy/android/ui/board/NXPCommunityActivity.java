/*
 * Builds the community screen from its intent. The parsed JSON result fills the home view, the tab
 * bar shows and hides it, and the lifecycle methods pass resume, pause and orientation changes on
 * to it. The listeners do not travel in the intent. They are set on this activity instance and
 * read only when a banner is tapped or when the activity is destroyed while finishing.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;

/**
 * The community screen, started by NXPCommunityManager with the community JSON ("communityInfo")
 * and the maintenance flag ("maintenanceMode"). It shows the community home under the tab bar;
 * a tapped banner with a link goes to the banner click listener, and closing the screen tells the
 * close listener (tag ShowCommunity). In maintenance the server's message is shown instead and
 * confirming it closes the screen.
 */
public class NXPCommunityActivity extends Activity {

    /**
     * Both stay null unless set on this instance, and every use checks for null.
     */
    private NPBannerClickListener bannerClickListener;
    private NPCloseListener closeListener;

    private NXPCommunityHomeView homeView;

    public void setBannerClickListener(NPBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nxp_community_activity);

        // finish makes isFinishing true in onDestroy, which is the condition for the close report.
        findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                finish();
            }
        });

        String json = getIntent().getStringExtra("communityInfo");
        // Without the extra, the home view receives null community info.
        NXToyGetCommunityResult communityInfo = json != null ? NXJsonUtil.fromObject(json, NXToyGetCommunityResult.class) : null;

        homeView = (NXPCommunityHomeView) findViewById(R.id.community_home_view);
        homeView.setBannerListener(new NXPCommunityBannerListener() {
            @Override
            public void onClickBanner(NXToyCommunityBanner banner) {
                // A null banner, or a link type that valueOrNullOf cannot map, gives null. Null
                // and NONE are both dropped, so only banners with a real link reach the listener.
                NXToyCommunityBanner.NXToyCommunityBannerLinkType linkType = banner != null ?
                        NXToyCommunityBanner.NXToyCommunityBannerLinkType.valueOrNullOf(banner.linkType) : null;
                if (bannerClickListener != null && linkType != null && linkType != NXToyCommunityBanner.NXToyCommunityBannerLinkType.NONE) {
                    bannerClickListener.onBannerClick(banner);
                }
            }
        });
        homeView.setCommunityInfo(communityInfo);
        // The orientation is passed once here and again from onConfigurationChanged.
        homeView.setScreenOrientation(getResources().getConfiguration().orientation);

        NXPTabBar tabBar = (NXPTabBar) findViewById(R.id.community_tab_bar);
        tabBar.setOnTabSelectedListener(new NXPTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(NXPTabBar.Tab tab, int tabIndex, boolean user) {
                // The first tab is the home; it is the only content this screen has.
                if (tabIndex == 0) {
                    homeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(NXPTabBar.Tab tab, int tabIndex, boolean user) {
                if (tabIndex == 0) {
                    homeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(NXPTabBar.Tab tab, int tabIndex, boolean user) {
            }
        });
        tabBar.setSelectedTabIndex(0);

        if (getIntent().getBooleanExtra("maintenanceMode", false)) {
            // The home view is hidden after the tab setup so it stays hidden under the message.
            // errorText comes from the same parsed result, and the message is null when there was
            // no result.
            homeView.setVisibility(View.GONE);
            showMaintenance(communityInfo != null ? communityInfo.errorText : null);
        }
    }

    private void showMaintenance(String message) {
        // Confirming and cancelling both finish the activity, so closing the message never leaves
        // the empty screen behind.
        new NXPAlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(NXToyLocaleManager.getInstance(this).getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A hidden home view, as in maintenance or after its tab is unselected, is not resumed.
        if (homeView.getVisibility() == View.VISIBLE) {
            homeView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The home view is paused whether or not it is visible, before the superclass call.
        homeView.pause();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this callback runs, the activity is not recreated, so the home view must be told
        // the new orientation directly.
        homeView.setScreenOrientation(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        // Told before the lifecycle callbacks run, since NXPCommunityManager lets go of the
        // listeners when it hears this activity is destroyed.
        if (isFinishing() && closeListener != null) {
            // Only a destroy that follows finish reports the close. A destroy for any other reason
            // stays silent.
            NXToyCloseResult result = new NXToyCloseResult();
            result.requestTag = NXToyRequestTag.ShowCommunity.getValue();
            closeListener.onClose(result);
        }
        super.onDestroy();
    }
}
