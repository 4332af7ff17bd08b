/*
 * Builds a POST request to sendEmailForResetPassword.nx that sends only email and language. It
 * sets COMMON crypto for both directions and the header, then names the result class for the
 * reply. The code from that email is later sent with NXPVerifyArenaAccountForResetPasswordRequest.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxarena.api.result.NXPSendVerificationCodeForArenaAccountResetPasswordResult;

public class NXPSendVerificationCodeForArenaAccountResetPasswordRequest extends NXToyBoltRequest {
    public NXPSendVerificationCodeForArenaAccountResetPasswordRequest(String email, String lang) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/sendEmailForResetPassword.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        // Inputs go into the body as given, with no checks. A null argument becomes a null map
        // value.
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("language", lang);

        super.setMessageBody(map);
        super.setResultClass(NXPSendVerificationCodeForArenaAccountResetPasswordResult.class);
    }
}
