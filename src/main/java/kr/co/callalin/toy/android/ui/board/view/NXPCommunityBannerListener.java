/*
 * Callback run with the community banner the user tapped, passed as it is.
 */
package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public interface NXPCommunityBannerListener {
    void onClickBanner(NXToyCommunityBanner banner);
}
