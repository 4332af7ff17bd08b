/*
 * Builds a POST to getNPSNs that carries a login type and a list of provider member IDs. It uses
 * NPSN crypto for the body and the reply, and the reply is parsed into NXToyNPSNsResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;

/**
 * Asks which NPSNs the given provider member IDs (friends) are linked to; the answer lists one
 * NPSN per ID, in the same order (0 when none).
 */
public class NXToyGetNPSNsRequest extends NXToyBoltRequest {

	public NXToyGetNPSNsRequest(int memType, List<String> memIDs) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getNPSNs.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("memType", memType);
        // Keep this list until the reply is read, because the reply's NPSNs pair with these IDs by
        // index.
        bodyArguments.put("memIDs", memIDs);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyNPSNsResult.class);
	}
}
