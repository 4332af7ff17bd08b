/*
 * Builds a POST with the NPSN crypto type that carries mcc, mnc and a policy type and is answered
 * as an NXToyPolicyResult; it differs from the list request in this package only in the type
 * field, the path and the result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;

/**
 * Gets the V1 policies (code, terms agreement, terms) of the given type for the device's MCC/MNC.
 */
public class NXToyGetPolicyRequest extends NXToyBoltRequest {

	public NXToyGetPolicyRequest(int mcc, int mnc, String type) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getPolicy.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("mcc", mcc);
        bodyArguments.put("mnc", mnc);
        // type is put as given, so a null type still adds its key to the map with a null value.
        bodyArguments.put("type", type);
        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyPolicyResult.class);
	}
}
