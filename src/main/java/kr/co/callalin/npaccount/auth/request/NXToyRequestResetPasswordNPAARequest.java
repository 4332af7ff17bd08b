/*
 * Builds a POST request to /sdk/requestResetPasswordNPAA.nx that carries only the member ID under
 * the COMMON crypto type, and maps the reply onto NXToyEnterResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;

public class NXToyRequestResetPasswordNPAARequest extends NXToyBoltRequest {

	public NXToyRequestResetPasswordNPAARequest(String memID) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/requestResetPasswordNPAA.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

	    // The member ID goes into the body under the key userID, the same key the sign-in requests
	    // use.
	    HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("userID", memID);

	    super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyEnterResult.class);
	}
}
