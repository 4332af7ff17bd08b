/*
 * Builds a bodyless POST that uses the COMMON crypto type both ways, not the NPSN one, and parses
 * the reply into NXToyGetPublicIPResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetPublicIPResult;

/**
 * The device's public IP address as the server sees it.
 */
public class NXToyGetPublicIPRequest extends NXToyBoltRequest {

	public NXToyGetPublicIPRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getPublicIP.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

	    // The body is a fresh empty map each time, so instances share no state and a new one can
	    // be built for each call.
	    super.setMessageBody(new HashMap<String, Object>());
	    super.setResultClass(NXToyGetPublicIPResult.class);
	}
}
