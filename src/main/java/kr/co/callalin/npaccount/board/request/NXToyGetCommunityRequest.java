/*
 * Builds the GET request that fetches a community for a client and country, with the response read
 * into NXToyGetCommunityResult.
 */
package kr.co.callalin.npaccount.board.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

public class NXToyGetCommunityRequest extends NXToyCommunityRequest {
	public NXToyGetCommunityRequest(String clientId, String countryCode) {
		super.setMethod(NXToyRequestMethod.GET);
		// Both values are joined into the query string as given, so a null argument appears in the
		// URL as the text null.
		super.addPathToHttpURL("/api/v1/community?clientId=" + clientId + "&countryCode=" + countryCode);
		super.setResultClass(NXToyGetCommunityResult.class);
	}
}
