/*
 * Builds a POST request to verifySignUp.nx with the code from the sign-up email and the email
 * address. Crypto is COMMON for both directions, and NXPVerifyArenaAccountForSignUpResult parses
 * the reply.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxarena.api.result.NXPVerifyArenaAccountForSignUpResult;

/**
 * 아레나에서 전송한 email에 기재된 verificationCode 값을 확인한다.
 */
public class NXPVerifyArenaAccountForSignUpRequest extends NXToyBoltRequest {
	public NXPVerifyArenaAccountForSignUpRequest(String verificationCode, String email){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/verifySignUp.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        // Unlike the other Arena requests, this body has no language and no password, only the two
        // values below.
        Map<String, Object> map = new HashMap<>();
        map.put("verificationCode", verificationCode);
        map.put("email", email);

        super.setMessageBody(map);
        super.setResultClass(NXPVerifyArenaAccountForSignUpResult.class);
    }
}
