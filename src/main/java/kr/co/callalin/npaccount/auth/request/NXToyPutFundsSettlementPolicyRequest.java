/*
 * Builds a POST request to /sdk/putFundsSettlementPolicy.nx that sends a mobile country code, a
 * network code and a birth string under the NPSN crypto type, and maps the reply onto
 * NXToyFundsSettlementPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

public class NXToyPutFundsSettlementPolicyRequest extends NXToyBoltRequest {

	public NXToyPutFundsSettlementPolicyRequest(int mcc, int mnc, String birth) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/putFundsSettlementPolicy.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

	    // The int codes are autoboxed to Integer in the map, so they are serialized as numbers
	    // while birth stays a string, for example mcc 450 and mnc 5 go out as 450 and 5.
	    HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("mcc", mcc);
        bodyArguments.put("mnc", mnc);
        bodyArguments.put("birth", birth);

	    super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyFundsSettlementPolicyResult.class);
	}
}
