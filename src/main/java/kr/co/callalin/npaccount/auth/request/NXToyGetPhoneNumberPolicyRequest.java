/*
 * Builds a bodyless POST, with the NPSN crypto type used both ways, whose reply is parsed into
 * NXToyPhoneNumberPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

/**
 * Gets the user's phone number collection policy (isSubscription).
 */
public class NXToyGetPhoneNumberPolicyRequest extends NXToyBoltRequest {

	public NXToyGetPhoneNumberPolicyRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getPhoneNumberPolicy.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        // The map stays empty but is still passed, so setMessageBody always gets a map, in the
        // same shape as the requests that do carry fields.
        HashMap<String, Object> bodyArguments = new HashMap<>();

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyPhoneNumberPolicyResult.class);
	}
}
