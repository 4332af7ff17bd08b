/*
 * Builds a POST to agreeTermsWithoutUpdateToyToken that carries the given terms under "terms". The
 * body and the reply use NPSN crypto, and the reply is parsed into
 * NXPAgreeTermsWithoutUpdateToyTokenResult. Body, crypto and header match NXToyAgreeTermsRequest;
 * only the path and the result class differ, so each reply is read through its own type.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;
import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;

/**
 * Saves the agreement of each term as NXToyAgreeTermsRequest does, through its own path.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenRequest extends NXToyBoltRequest {

	public NXPAgreeTermsWithoutUpdateToyTokenRequest(List<NXToyTerm> termsList) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/agreeTermsWithoutUpdateToyToken.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The list is put as given; an empty list still sends the "terms" key with no entries.
        bodyArguments.put("terms", termsList);
        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXPAgreeTermsWithoutUpdateToyTokenResult.class);
	}
}
