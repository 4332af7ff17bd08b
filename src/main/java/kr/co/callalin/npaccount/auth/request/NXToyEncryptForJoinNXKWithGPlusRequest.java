/*
 * Builds a POST to encryptForJoinNXKWithGPlus that carries an e-mail address and a nickname.
 * Unlike the NPSN requests beside it, this one uses COMMON crypto for the body and the reply. The
 * reply is read as NXToyNXKEncryptResult, the same type the real-name request uses.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

/**
 * Has the platform encrypt a Google account's e-mail and nickname for the Nexon.com join page
 * (its appcrypt parameter).
 */
public class NXToyEncryptForJoinNXKWithGPlusRequest extends NXToyBoltRequest {

    public NXToyEncryptForJoinNXKWithGPlusRequest(String email, String nickName) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/encryptForJoinNXKWithGPlus.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("email", email);
        // The parameter nickName is sent under the all-lower-case key "nickname"; the server reads
        // that key.
        bodyArguments.put("nickname", nickName);
        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyNXKEncryptResult.class);
    }
}
