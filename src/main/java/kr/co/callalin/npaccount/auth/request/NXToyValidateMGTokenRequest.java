/*
 * Builds a POST request to /sdk/validateMGToken.nx that carries one migration token under the
 * COMMON crypto type and maps the reply onto NXToyValidateMGTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyValidateMGTokenResult;

public class NXToyValidateMGTokenRequest extends NXToyBoltRequest {

	public NXToyValidateMGTokenRequest(String mgToken) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/validateMGToken.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

	    // The token is the only body field, under the same mgToken key used by both migration
	    // requests.
	    HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("mgToken", mgToken);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyValidateMGTokenResult.class);
	}
}
