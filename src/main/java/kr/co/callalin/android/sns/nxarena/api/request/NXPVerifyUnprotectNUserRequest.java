/*
 * Builds a POST request to verifyUnprotectNUser.nx. It takes the code from the email sent by
 * NXPSendEmailForUnprotectNUserRequest, plus the email, a password and the language. The password
 * is hashed with SHA-512 in the constructor, and COMMON crypto covers the body and the reply.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxarena.api.result.NXPVerifyUnprotectNUserResult;

public class NXPVerifyUnprotectNUserRequest extends NXToyBoltRequest {
    public NXPVerifyUnprotectNUserRequest(String verificationCode, String email, char[] password, String lang) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/verifyUnprotectNUser.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        Map<String, Object> map = new HashMap<>();
        map.put("verificationCode", verificationCode);
        map.put("email", email);
        // Hashes a copy of the array, not the array itself. A null password throws
        // NullPointerException here, so no request object is finished.
        map.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length))));
        map.put("language", lang);

        super.setMessageBody(map);
        super.setResultClass(NXPVerifyUnprotectNUserResult.class);
    }

}
