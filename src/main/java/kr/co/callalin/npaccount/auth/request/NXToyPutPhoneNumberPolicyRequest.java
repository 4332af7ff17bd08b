/*
 * Builds a POST request to /sdk/putPhoneNumberPolicy.nx that submits one phone number under the
 * NPSN crypto type in both directions and maps the reply onto NXToyPhoneNumberPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

public class NXToyPutPhoneNumberPolicyRequest extends NXToyBoltRequest {

	public NXToyPutPhoneNumberPolicyRequest(String phoneNumber) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/putPhoneNumberPolicy.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

	    // The phone number is sent exactly as passed in, and nothing in this constructor
	    // normalizes or checks its format.
	    HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("phoneNumber", phoneNumber);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyPhoneNumberPolicyResult.class);
	}
}
