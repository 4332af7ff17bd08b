/*
 * Builds a POST request that trades an account id and password for an SN, answered as an
 * NXToyNexonSNResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * The Nexon SN of a Nexon.com account, by its id and password; the password goes as its SHA-512
 * hex, hashed from a copy so the caller's array stays as it is.
 */
public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltRequest {
    public NXToyGetNexonSNByNXKLoginRequest(String nexonId, char[] password) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByNXKLogin.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        // userID is put as given; HashMap takes a null value, so a null id is not rejected while
        // the body is built.
        body.put("userID", nexonId);
        // password.length is read here, after the method, path and header are already set, so a
        // null array throws NullPointerException at this point; the body then holds only the hash
        // string, never the characters.
        body.put("passwd", NXCrypto.sha512(NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length))));
        super.setMessageBody(body);
        super.setResultClass(NXToyNexonSNResult.class);
    }
}
