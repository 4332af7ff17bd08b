/*
 * Builds a POST request to verifyResetPassword.nx with four fields: the emailed verification code,
 * the email, the new password as a SHA-512 digest, and the language. All work happens in the
 * constructor. It sets COMMON crypto both ways and the header, fills the body, and names
 * NXPVerifyArenaAccountForResetPasswordResult for the reply.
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

import kr.co.callalin.android.sns.nxarena.api.result.NXPVerifyArenaAccountForResetPasswordResult;

/**
 * email로 전송된 verificationCode 값이
 * 올바른지 체크하여 패스어드를 리셋한다.
 */
public class NXPVerifyArenaAccountForResetPasswordRequest extends NXToyBoltRequest
{
    public NXPVerifyArenaAccountForResetPasswordRequest(String verificationCode, String email, char[] password, String lang) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/verifyResetPassword.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        Map<String, Object> map = new HashMap<>();
        // The code and email are put in unchecked. A null code is still sent, as a null entry.
        map.put("verificationCode", verificationCode);
        map.put("email", email);
		// The password is copied before it is converted and hashed, so the plain characters never
		// enter the body. A null array throws NullPointerException before the body is set.
		map.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length))));
	    map.put("language", lang);

        super.setMessageBody(map);
        super.setResultClass(NXPVerifyArenaAccountForResetPasswordResult.class);
    }
}
