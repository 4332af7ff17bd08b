/*
 * Builds the POST sign-up request to signUp.nx. It takes an email, a password array and a
 * language. It hashes the password with SHA-512 so the body holds only the digest. COMMON crypto
 * covers both directions, and NXPSignUpArenaAccountResult parses the reply.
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

import kr.co.callalin.android.sns.nxarena.api.result.NXPSignUpArenaAccountResult;

/**
 * 아레나 계정으로 회원가입 한다.
 */
public class NXPSignUpArenaAccountRequest extends NXToyBoltRequest {
	public NXPSignUpArenaAccountRequest(String email, char[] password, String lang){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/signUp.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        Map<String, Object> map = new HashMap<>();
        // The email goes under the key userID. The other Arena requests here use the key email.
        map.put("userID", email);
		// Hashes a copy of the array, so the caller's array is not passed to charArrayToBytes. A
		// null password throws at password.length.
		map.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length))));
	    map.put("language", lang);

        super.setMessageBody(map);
        super.setResultClass(NXPSignUpArenaAccountResult.class);
    }
}
