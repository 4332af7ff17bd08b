/*
 * Builds a POST request to sendEmailForUnprotectNUser.nx with only email and language in the body.
 * It uses COMMON crypto in both directions and its own result class.
 * NXPVerifyUnprotectNUserRequest sends the same email together with a verification code and a
 * hashed password.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxarena.api.result.NXPSendEmailForUnprotectNUserResult;

/**
 * 비보호 회원을 일반회원으로 전환시키기 위해서,
 * 이메일 인증번호 전송
 */
public class NXPSendEmailForUnprotectNUserRequest extends NXToyBoltRequest{
	public NXPSendEmailForUnprotectNUserRequest(String email, String lang){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/sendEmailForUnprotectNUser.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        // Arguments are not checked. Null values are kept by the HashMap and sent as they are.
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
	    map.put("language", lang);

        super.setMessageBody(map);
        super.setResultClass(NXPSendEmailForUnprotectNUserResult.class);
    }
}
