/*
 * Builds a POST with the NPSN crypto type that sends a policy code and its data map, answered as
 * an NXToyValidatePolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import java.util.Map;
import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;

/**
 * Validates a V1 policy code with its data (e.g. phone, method, isTermsAgree); the reply holds the resulting code.
 */
public class NXToyValidatePolicyRequest extends NXToyBoltRequest {

	public NXToyValidatePolicyRequest(int policyCode, Map<String, Object> data) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/validatePolicy.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // policyCode is boxed and sent under the key code.
        bodyArguments.put("code", policyCode);
        // The caller's map itself goes into the body, not a copy, so later changes to it are seen
        // by this request; a null map adds a null data entry.
        bodyArguments.put("data", data);
        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyValidatePolicyResult.class);
	}
}
