/*
 * Builds a POST with the NPSN crypto type that carries a member ID and its numeric type, answered
 * as an NXToyLinkMemIDtoNPSNResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLinkMemIDtoNPSNResult;

/**
 * Links the provider account (member ID of the given memType) to the NPSN; the counterpart of
 * NXToyUnlinkMemIDtoNPSNRequest.
 */
public class NXToyLinkMemIDtoNPSNRequest extends NXToyBoltRequest {

	/**
	 * memType is an int code, boxed into the map as it stands; neither value is validated, so a
	 * null memID still adds its key to the body.
	 */
	public NXToyLinkMemIDtoNPSNRequest(String memID, int memType) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/linkMemIDtoNPSN.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("memID", memID);
        bodyArguments.put("memType", memType);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyLinkMemIDtoNPSNResult.class);
	}
}
