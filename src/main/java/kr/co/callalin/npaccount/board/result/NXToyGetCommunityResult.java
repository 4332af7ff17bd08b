/*
 * Result of the community request, holding the community's id, titles, release, language, country
 * codes and home layout. Unlike the custom-web results, it passes no request tag to NXToyResult.
 */
package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

public class NXToyGetCommunityResult extends NXToyResult {
	public long communityId;
	public String userTitle;
	public String alias;
	public String release;
	public String languageCode;
	public List<String> countryCodes;
	public NXToyCommunityHome communityHome;

	public NXToyGetCommunityResult() {
		// Defaults are code 0 and empty messages, and the data fields stay null or zero until they
		// are filled.
		this(0, "", "");
	}

	public NXToyGetCommunityResult(int code, String message) {
		this(code, message, "");
	}

	public NXToyGetCommunityResult(int code, String message, String originalMessage) {
		super(code, message, originalMessage);
	}
}
