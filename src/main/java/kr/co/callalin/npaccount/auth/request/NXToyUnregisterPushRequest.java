/*
 * Builds a POST request to /sdk/unregisterPush.nx that sends one push key encrypted with the
 * COMMON type and maps the reply onto NXToyUnregisterPushResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUnregisterPushResult;

public class NXToyUnregisterPushRequest extends NXToyBoltRequest {

	public NXToyUnregisterPushRequest(String pushKey) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/unregisterPush.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    // Decryption is set to NONE, unlike the other requests in this package, so the reply is
	    // read without being decrypted.
	    this.decryptType = NXToyCryptoType.NONE;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("pushKey", pushKey);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyUnregisterPushResult.class);
	}
}
