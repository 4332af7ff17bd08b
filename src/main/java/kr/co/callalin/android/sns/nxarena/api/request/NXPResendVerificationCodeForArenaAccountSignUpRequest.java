/*
 * Builds a POST request to sendEmailForSignUp.nx that asks for the sign-up email again. All setup
 * happens in the constructor. It sets the COMMON crypto type for the request body and the reply,
 * sets the header, puts email and language into the body, and names the result class that parses
 * the reply.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxarena.api.result.NXPResendVerificationCodeForArenaAccountSignUpResult;

/**
 * 이메일 인증을 재전송한다.
 */
public class NXPResendVerificationCodeForArenaAccountSignUpRequest extends NXToyBoltRequest{
	public NXPResendVerificationCodeForArenaAccountSignUpRequest(String email, String lang){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/sendEmailForSignUp.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        // A HashMap accepts null values, so a null email or language goes into the body as a null
        // entry rather than failing here.
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("language", lang);

        super.setMessageBody(map);
        super.setResultClass(NXPResendVerificationCodeForArenaAccountSignUpResult.class);
    }
}
