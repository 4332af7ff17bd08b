/*
 * Builds a POST to agreeTerms that carries the given terms under "terms". The body and the reply
 * use NPSN crypto, and the reply is parsed into NXToyAgreeTermResult. Its twin
 * NXPAgreeTermsWithoutUpdateToyTokenRequest differs only in path and result type.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;
import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * Saves the agreement (termID, isAgree) of each term; the reply carries a new npToken.
 */
public class NXToyAgreeTermsRequest extends NXToyBoltRequest {

	public NXToyAgreeTermsRequest(List<NXToyTerm> termsList) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/agreeTerms.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The list goes in unchanged; an empty list sends the key with no entries.
        bodyArguments.put("terms", termsList);
        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyAgreeTermResult.class);
	}
}
