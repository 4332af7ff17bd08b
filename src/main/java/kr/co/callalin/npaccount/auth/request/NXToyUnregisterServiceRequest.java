/*
 * Builds a bodyless POST to unregisterService.nx with the NPSN crypto type, with the reply parsed
 * into the base NXToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

/**
 * Withdraws the session's account from the service; until its grace period ends the account can
 * be recovered (NXToyRecoverUserRequest).
 */
public class NXToyUnregisterServiceRequest extends NXToyBoltRequest {

	public NXToyUnregisterServiceRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/unregisterService.nx");
	    this.encryptType = NXToyCryptoType.NPSN;
	    this.decryptType = NXToyCryptoType.NPSN;
	    super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());
	    // No dedicated result class is given, unlike the other requests here, so the reply yields
	    // only the fields that NXToyResult itself declares.
	    super.setResultClass(NXToyResult.class);
	}
}
