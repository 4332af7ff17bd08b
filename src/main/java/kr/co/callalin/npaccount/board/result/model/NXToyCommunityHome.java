/*
 * Models a community home page: a layout type given as text and two places, each holding a list of
 * banners and a list of threads.
 */
package kr.co.callalin.npaccount.board.result.model;

import android.support.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

import java.util.List;

public class NXToyCommunityHome {
	@SuppressWarnings("WeakerAccess")
	public enum NXToyCommunityHomeType {
		TYPE1,
		TYPE2,
		TYPE3,
		TYPE4,
		;

		@Nullable
		public static NXToyCommunityHomeType valueOrNullOf(String name) {
			if (NXStringUtil.isNull(name)) {
				return null;
			}

			for (NXToyCommunityHomeType type : values()) {
				if (name.equals(type.name())) {
					return type;
				}
			}

			return null;
		}
	}

	public static class NXToyCommunityHomePlace {
		public List<NXToyCommunityBanner> banners;
		public List<NXToyCommunityThread> threads;
	}

	@SuppressWarnings("unused")
	public long communityId;
	/**
	 * Read through NXToyCommunityHomeType.valueOrNullOf to get the layout; any value other than
	 * TYPE1 to TYPE4 gives null.
	 */
	public String communityHomeType;
	public NXToyCommunityHomePlace place1;
	public NXToyCommunityHomePlace place2;
}
