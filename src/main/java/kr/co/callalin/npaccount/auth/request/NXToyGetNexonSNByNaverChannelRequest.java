/*
 * Builds a bodyless POST that asks for the SN tied to the session's channel account, using the
 * NPSN crypto type both ways and parsing the reply into NXToyGetNexonSNByNaverChannelResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByNaverChannelResult;

/**
 * The Nexon SN of the Naver channel account the session signed in with (the npsn keys the call).
 */
public class NXToyGetNexonSNByNaverChannelRequest extends NXToyBoltRequest {

	public NXToyGetNexonSNByNaverChannelRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getNexonSNByNaverChannel.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

	    // An empty map, not null, is the body; the constructor takes no argument, so every
	    // instance sends the same request.
	    super.setMessageBody(new HashMap<String, Object>());
	    super.setResultClass(NXToyGetNexonSNByNaverChannelResult.class);
	}
}
