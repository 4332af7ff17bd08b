/*
 * Builds a bodyless POST with the COMMON crypto type whose reply is parsed into
 * NXToyCustomerServiceInfoResult; it is built like the service settings request, differing only in
 * path and result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyCustomerServiceInfoResult;

/**
 * Gets the service's customer-service information (title, rating, company) for the svcID header's
 * service; no sign-in needed.
 */
public class NXToyGetSvcInfoForCSRequest extends NXToyBoltRequest {

	public NXToyGetSvcInfoForCSRequest() {
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/getSvcInfoForCS.nx");
		this.encryptType = NXToyCryptoType.COMMON;
		this.decryptType = NXToyCryptoType.COMMON;
		super.setRequestHeader();

		// No body field names the service, so the reply rests only on the header that is set just
		// above.
		super.setMessageBody(new HashMap<String, Object>());
		super.setResultClass(NXToyCustomerServiceInfoResult.class);
	}
}
