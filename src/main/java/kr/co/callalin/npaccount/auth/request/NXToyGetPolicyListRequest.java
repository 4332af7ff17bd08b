/*
 * Builds a POST with the NPSN crypto type that carries the device's mcc and mnc and parses the
 * reply into NXToyGetPolicyListResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;

/**
 * Gets the V2 policy list (type, status, linked terms) of the user for the device's MCC/MNC.
 */
public class NXToyGetPolicyListRequest extends NXToyBoltRequest {

	/**
	 * The two ints are boxed to Integer when put in the map, and no range check is made, so any
	 * int, including zero or a negative value, is sent as it stands.
	 */
	public NXToyGetPolicyListRequest(int mcc, int mnc) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getPolicyList.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("mcc", mcc);
        bodyArguments.put("mnc", mnc);
        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyGetPolicyListResult.class);
	}
}
