/*
 * Builds a POST to getEmailUserInfo that carries a single address. It uses COMMON crypto both
 * ways, so no user key is involved. The reply is parsed into NXToyEmailUserInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

/**
 * Asks the server what it knows of an e-mail address: an account with a password has an npsn, a
 * new address has none.
 */
public class NXToyGetEmailUserInfoRequest extends NXToyBoltRequest {

    public NXToyGetEmailUserInfoRequest(String email) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getEmailUserInfo.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        // The address is the only body field and is put unchecked.
        bodyArguments.put("email", email);
        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyEmailUserInfoResult.class);
    }
}
