/*
 * Builds a POST request to the verify2ndPassword path carrying only the password in its body. NPSN
 * is used for both encryption and decryption, and the response is read into
 * NXToyVerifySecondPasswordResult.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyVerifySecondPasswordResult;

public class NXToyVerify2ndPasswordRequest extends NXToyBoltRequest {

	public NXToyVerify2ndPasswordRequest(String password) {
		setMethod(NXToyRequestMethod.POST);
		addPathToHttpURL("/sdk/verify2ndPassword.nx");
		encryptType = NXToyCryptoType.NPSN;
		decryptType = NXToyCryptoType.NPSN;

		super.setRequestHeader();

		HashMap<String, Object> messageBodyDic = new HashMap<String, Object>();
		// A null password is stored as is, since HashMap permits null values.
		messageBodyDic.put("password", password);

		setMessageBody(messageBodyDic);
		setResultClass(NXToyVerifySecondPasswordResult.class);

	}
}
