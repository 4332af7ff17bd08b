/*
 * Configures a POST to /sdk/send2ndPasswordRegisteredEmail.nx that uses NPSN for both encryption
 * and decryption, with the reply read into NXToySendSecondPasswordRegisteredEmailResult. Every
 * setting is made in the constructor.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToySendSecondPasswordRegisteredEmailResult;

/**
 * Sends the e-mail to the address registered with the second password again.
 */
public class NXToySend2ndPasswordRegisteredEmailRequest extends NXToyBoltRequest {

	public NXToySend2ndPasswordRegisteredEmailRequest() {
		setMethod(NXToyRequestMethod.POST);
		addPathToHttpURL("/sdk/send2ndPasswordRegisteredEmail.nx");
		encryptType = NXToyCryptoType.NPSN;
		decryptType = NXToyCryptoType.NPSN;

		super.setRequestHeader();

		// The body is an empty map: no address or other field is sent from here.
		setMessageBody(new HashMap<String, Object>());
		setResultClass(NXToySendSecondPasswordRegisteredEmailResult.class);
	}
}
