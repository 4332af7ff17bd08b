/*
 * Builds a POST request to the set2ndPassword path whose body holds only the password. NPSN is
 * both the encrypt and decrypt type, and the response is read into NXToySetSecondPasswordResult.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToySetSecondPasswordResult;

public class NXToySet2ndPasswordRequest extends NXToyBoltRequest {

	public NXToySet2ndPasswordRequest(String password) {
		setMethod(NXToyRequestMethod.POST);
		addPathToHttpURL("/sdk/set2ndPassword.nx");
		encryptType = NXToyCryptoType.NPSN;
		decryptType = NXToyCryptoType.NPSN;

		super.setRequestHeader();
		HashMap<String, Object> messageBodyDic = new HashMap<String, Object>();
		// No email goes with this call; a null password is kept, since HashMap allows null values.
		messageBodyDic.put("password", password);

		setMessageBody(messageBodyDic);
		setResultClass(NXToySetSecondPasswordResult.class);

	}
}
