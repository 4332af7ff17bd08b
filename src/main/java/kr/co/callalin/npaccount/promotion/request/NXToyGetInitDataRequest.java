/*
 * Builds a POST to /sdk/getInitData.nx with no arguments; the answer is parsed into
 * NXToyInitDataResult.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyInitDataResult;

/**
 * Gets the service's init data, which holds the ending banner.
 * Sent before a login too, so the common key encrypts it.
 */
public class NXToyGetInitDataRequest extends NXToyBoltRequest {

	public NXToyGetInitDataRequest() {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getInitData.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

        // The body is an empty map, so the request carries nothing but the headers set above.
        HashMap<String, Object> bodyArguments = new HashMap<>();
        super.setMessageBody(bodyArguments);
	    // The answer class comes from the auth package, not the promotion one.
	    super.setResultClass(NXToyInitDataResult.class);
	}
}
