/*
 * Builds a POST to getCountry with an empty body, using COMMON crypto for the body and the reply.
 * The reply is parsed into NXToyGetCountryResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetCountryResult;

/**
 * The country the server places the device in, from the request itself.
 */
public class NXToyGetCountryRequest extends NXToyBoltRequest {

	public NXToyGetCountryRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getCountry.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

	    // An empty map: the request names no country, so the server answers from the request
	    // alone.
	    super.setMessageBody(new HashMap<String, Object>());
	    super.setResultClass(NXToyGetCountryResult.class);
	}
}
