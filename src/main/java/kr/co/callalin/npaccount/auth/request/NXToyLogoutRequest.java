/*
 * Builds a bodyless POST to logout.nx with the NPSN crypto type, answered as an
 * NXToyLogoutSVCResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLogoutSVCResult;

/**
 * Ends the session's token on the server.
 */
public class NXToyLogoutRequest extends NXToyBoltRequest {

	/**
	 * The constructor only builds the request: nothing here clears local session state, so
	 * whatever the caller keeps about the session is still there after the reply.
	 */
	public NXToyLogoutRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/logout.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());
	    super.setResultClass(NXToyLogoutSVCResult.class);
	}
}
