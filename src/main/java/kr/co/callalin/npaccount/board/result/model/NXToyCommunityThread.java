/*
 * Models one community thread: its board, type, title, summary, content, attached files, tags,
 * author, counters and creation date. Nested types describe a single emotion entry and an attached
 * file.
 */
package kr.co.callalin.npaccount.board.result.model;

import android.support.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

import java.util.List;

public class NXToyCommunityThread {
	@SuppressWarnings("WeakerAccess")
	public enum NXToyCommunityThreadType {
		NORMAL,
		SURVEY,
		;

		@Nullable
		public static NXToyCommunityThreadType valueOrNullOf(String name) {
			if (NXStringUtil.isNull(name)) {
				return null;
			}

			for (NXToyCommunityThreadType threadType : values()) {
				if (name.equals(threadType.name())) {
					return threadType;
				}
			}

			return null;
		}
	}

	@SuppressWarnings("unused")
	public static class NXToyCommunityThreadEmotion {
		public long threadId;
		public long userId;
		public String emotion;
	}

	@SuppressWarnings("unused")
	public static class NXToyCommunityThreadFile {
		public long threadId;
		public long fileId;
		public String url;
		public String filePath;
		public String orgFilename;
		/**
		 * The size is kept as text, not as a number.
		 */
		public String fileSize;
	}

	public boolean isSticky;
	public long boardId;
	public String boardTitle;
	@SuppressWarnings("unused")
	public int videoCount;
	@SuppressWarnings("unused")
	public int pictureCount;
	public long threadId;
	public String threadType;
	public String title;
	public String summary;
	/**
	 * A single emotion entry linked by thread and user id, not a list of them.
	 */
	public NXToyCommunityThreadEmotion threadEmotion;
	public String content;
	public String thumbnailImageUrl;
	public List<NXToyCommunityThreadFile> files;
	public List<String> tags;
	public long userId;
	@SuppressWarnings("unused")
	public String release;
	/**
	 * The counters are plain ints and read 0 when they are not set.
	 */
	public int commentCount;
	public int readCount;
	public int likeCount;
	public int reportCount;
	public NXToyCommunityUser user;
	public String createDate;
}
