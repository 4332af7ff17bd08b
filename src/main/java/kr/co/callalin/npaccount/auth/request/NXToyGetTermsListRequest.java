/*
 * Builds a POST with the NPSN crypto type whose only body field is the terms kind, with the reply
 * parsed into NXToyTermsListResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/**
 * Gets the terms list of the given kind ("app").
 */
public class NXToyGetTermsListRequest extends NXToyBoltRequest {

	public NXToyGetTermsListRequest(String type) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getTermsList.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The kind goes as the raw string, with no check against known values, so a misspelled or
        // null kind is not caught here and still adds its key.
        bodyArguments.put("type", type);
        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyTermsListResult.class);
	}
}
