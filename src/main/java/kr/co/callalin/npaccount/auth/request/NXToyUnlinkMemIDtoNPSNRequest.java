/*
 * Builds a POST request to /sdk/unlinkMemIDtoNPSN.nx that sends one member type under the NPSN
 * crypto type in both directions and maps the reply onto NXToyUnlinkMemIDtoNPSNResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUnlinkMemIDtoNPSNResult;

public class NXToyUnlinkMemIDtoNPSNRequest extends NXToyBoltRequest {

	public NXToyUnlinkMemIDtoNPSNRequest(int memType) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/unlinkMemIDtoNPSN.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        // The int memType is autoboxed and serialized as a number, for example 1 is sent as the
        // numeric value 1.
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("memType", memType);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyUnlinkMemIDtoNPSNResult.class);
	}
}
