/*
 * Configures a POST to /sdk/reset2ndPassword.nx with NPSN used both to encrypt the request and to
 * decrypt the reply. The constructor does all the setup and names NXToyResetSecondPasswordResult
 * as the type the reply is read into.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyResetSecondPasswordResult;

/**
 * Resets the second password (a forgotten or locked one), so that a new one can be set.
 */
public class NXToyReset2ndPasswordRequest extends NXToyBoltRequest {

	public NXToyReset2ndPasswordRequest() {
		setMethod(NXToyRequestMethod.POST);
		addPathToHttpURL("/sdk/reset2ndPassword.nx");
		encryptType = NXToyCryptoType.NPSN;
		decryptType = NXToyCryptoType.NPSN;

		super.setRequestHeader();

		// The body is an empty map, so the request carries only its header.
		setMessageBody(new HashMap<String, Object>());
		setResultClass(NXToyResetSecondPasswordResult.class);
	}
}
