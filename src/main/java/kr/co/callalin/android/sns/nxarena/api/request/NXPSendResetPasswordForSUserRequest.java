/*
 * Builds a POST request to sendResetPasswordForSUser.nx that carries the email, the current and
 * new passwords, and the language. Both passwords are hashed with SHA-512 in the constructor, so
 * only digests go into the body. Crypto is COMMON both ways, and the reply is parsed into
 * NXPSendResetPasswordForSUserResult.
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

import kr.co.callalin.android.sns.nxarena.api.result.NXPSendResetPasswordForSUserResult;

/**
 * 사용자가 자신의 패스워드 변경요청.
 */
public class NXPSendResetPasswordForSUserRequest extends NXToyBoltRequest{
	public NXPSendResetPasswordForSUserRequest(String email, char[] password, char[] newPassword, String lang) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/sendResetPasswordForSUser.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
		// The password array is copied, turned into bytes and hashed. The caller's own array is
		// never passed to charArrayToBytes. A null array throws NullPointerException at
		// password.length, before the request is built.
		map.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length))));
		// The new password goes through the same copy, convert and hash steps, under the key
		// newPasswd.
		map.put("newPasswd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(newPassword, newPassword.length))));
	    map.put("language", lang);

        super.setMessageBody(map);
        super.setResultClass(NXPSendResetPasswordForSUserResult.class);
    }
}
