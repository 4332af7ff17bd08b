/*
 * Data model for one community banner: an image URL for each orientation, a link type and value,
 * an exposure type and a display period, all kept as strings.
 */
package kr.co.callalin.npaccount.board.result.model;

import android.support.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

public class NXToyCommunityBanner {
	@SuppressWarnings("WeakerAccess")
	public enum NXToyCommunityBannerLinkType {
		WEB_LINK,
		THREAD,
		BOARD,
		META,
		NONE,
		;

		@Nullable
		public static NXToyCommunityBannerLinkType valueOrNullOf(String name) {
			if (NXStringUtil.isNull(name)) {
				return null;
			}

			for (NXToyCommunityBannerLinkType linkType : values()) {
				if (name.equals(linkType.name())) {
					return linkType;
				}
			}

			return null;
		}
	}

	@SuppressWarnings("unused")
	public long bannerId;
	@SuppressWarnings("unused")
	public String title;
	public String verticalImageUrl;
	public String horizontalImageUrl;
	/**
	 * This is stored as raw text, and valueOrNullOf turns it into the enum, so an unrecognised
	 * value becomes null rather than NONE.
	 */
	public String linkType;
	public String exposureType;
	public String linkValue;
	@SuppressWarnings("unused")
	public String startDate;
	@SuppressWarnings("unused")
	public String endDate;
}
