/*
 * Builds a POST request to the register2ndPassword path that carries an email and a password in
 * its body. Both directions use the NPSN crypto type, and the response is read into
 * NXToyRegisterSecondPasswordResult.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyRegisterSecondPasswordResult;

public class NXToyRegister2ndPasswordRequest extends NXToyBoltRequest {

	public NXToyRegister2ndPasswordRequest(String emailId, String password) {
		setMethod(NXToyRequestMethod.POST);
		addPathToHttpURL("/sdk/register2ndPassword.nx");
		encryptType = NXToyCryptoType.NPSN;
		decryptType = NXToyCryptoType.NPSN;

		super.setRequestHeader();

		HashMap<String, Object> messageBodyDic = new HashMap<String, Object>();
		// HashMap accepts null values, so a null email or password is stored and sent as given.
		messageBodyDic.put("email", emailId);
		messageBodyDic.put("password", password);

		setMessageBody(messageBodyDic);
		setResultClass(NXToyRegisterSecondPasswordResult.class);

	}
}
