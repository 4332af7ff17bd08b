/*
 * Configures a POST to /sdk/unregister2ndPassword.nx that is NPSN-encrypted both ways, with the
 * reply parsed into NXToyUnregisterSecondPasswordResult. The constructor does all the setup.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyUnregisterSecondPasswordResult;

/**
 * Removes the signed-in user's second password.
 */
public class NXToyUnregister2ndPasswordRequest extends NXToyBoltRequest {

	public NXToyUnregister2ndPasswordRequest() {
		setMethod(NXToyRequestMethod.POST);
		addPathToHttpURL("/sdk/unregister2ndPassword.nx");
		encryptType = NXToyCryptoType.NPSN;
		decryptType = NXToyCryptoType.NPSN;

		super.setRequestHeader();

		// The body is an empty map, so only the header goes with the request.
		setMessageBody(new HashMap<String, Object>());
		setResultClass(NXToyUnregisterSecondPasswordResult.class);
	}
}
