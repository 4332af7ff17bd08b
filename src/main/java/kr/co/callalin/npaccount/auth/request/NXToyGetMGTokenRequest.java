/*
 * Builds a POST to getMGToken that names the target OS, using NPSN crypto for the body and the
 * reply. The reply is parsed into NXToyGetMGTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetMGTokenResult;

/**
 * Issues a migration code for the signed-in account, to be entered on a device running targetOs
 * ("android" or "ios").
 */
public class NXToyGetMGTokenRequest extends NXToyBoltRequest {

	public NXToyGetMGTokenRequest(String targetOs) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getMGToken.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();

	    HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
	    // Sent exactly as passed; nothing here checks it against "android" or "ios".
	    bodyArguments.put("targetOs", targetOs);

	    super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyGetMGTokenResult.class);
	}
}
