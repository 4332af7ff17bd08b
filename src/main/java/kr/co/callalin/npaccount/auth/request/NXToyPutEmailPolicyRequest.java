/*
 * Builds a POST request to /sdk/putEmailPolicy.nx that submits one e-mail address, encrypts and
 * decrypts with the NPSN crypto type, and maps the reply onto NXToyEmailPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

public class NXToyPutEmailPolicyRequest extends NXToyBoltRequest {

	public NXToyPutEmailPolicyRequest(String email) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/putEmailPolicy.nx");
	    // NPSN is used here in both directions, while the migration and sign-in requests in this
	    // package use COMMON.
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("email", email);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyEmailPolicyResult.class);
	}
}
