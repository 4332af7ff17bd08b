/*
 * Configures a POST to /sdk/get2ndPasswordInfo.nx that is NPSN-encrypted on the way out and
 * NPSN-decrypted on the way back, with the reply parsed into NXToyGetSecondPasswordInfoResult. All
 * setup happens in the constructor.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyGetSecondPasswordInfoResult;

/**
 * Reads the signed-in user's second password state, e-mail and terms, and whether the service uses it.
 */
public class NXToyGet2ndPasswordInfoRequest extends NXToyBoltRequest {

	public NXToyGet2ndPasswordInfoRequest() {
		setMethod(NXToyRequestMethod.POST);
		addPathToHttpURL("/sdk/get2ndPasswordInfo.nx");
		encryptType = NXToyCryptoType.NPSN;
		decryptType = NXToyCryptoType.NPSN;

		super.setRequestHeader();

		// The body is an empty map, so the request sends no fields of its own, only the header set
		// above.
		setMessageBody(new HashMap<String, Object>());
		setResultClass(NXToyGetSecondPasswordInfoResult.class);
	}
}
