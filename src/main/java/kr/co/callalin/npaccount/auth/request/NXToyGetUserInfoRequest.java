/*
 * Builds a bodyless POST with the NPSN crypto type whose reply is parsed into NXToyUserInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

/**
 * Asks the server who the session's account is (npsn, login type, member ID).
 */
public class NXToyGetUserInfoRequest extends NXToyBoltRequest {

	/**
	 * Takes no arguments and always sends an empty map, so every instance is the same request;
	 * only the NPSN crypto type ties it to the session.
	 */
	public NXToyGetUserInfoRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getUserInfo.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());
	    super.setResultClass(NXToyUserInfoResult.class);
	}
}
