/*
 * Builds a POST to enterToy with COMMON crypto for the body and the reply. The body carries the
 * two device identifiers stored in NXToyCommonPreferenceController. The reply is parsed into
 * NXToyEnterResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;

/**
 * Enters the service: the answer carries the service's settings, its maintenance notices and, for
 * a signed-in session, the token check and the terms of its account.
 */
public class NXToyEnterToyRequest extends NXToyBoltRequest {

	public NXToyEnterToyRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/enterToy.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

        // Both identifiers are read when the request is built, so a request built now and sent
        // later carries the values stored at build time.
        NXToyCommonPreferenceController commonPreference = NXToyCommonPreferenceController.getInstance();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("uuid", commonPreference.getUUID());
        bodyArguments.put("uuid2", commonPreference.getUUID2());

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyEnterResult.class);
	}
}
