/*
 * Receives the whole NXToyCommunityBanner, so the handler reads the link target from the banner
 * itself.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

/**
 * Told when the user taps a banner of the community screen that links somewhere; the banner's
 * linkType and linkValue say where.
 */
public interface NPBannerClickListener {
    void onBannerClick(NXToyCommunityBanner banner);
}
