/*
 * Builds a POST that sends a third-party login page's token and state and reads the account's SN
 * back as an NXToyNexonSNResult, with the COMMON crypto type used both ways.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * The Nexon SN of the account signed in on the web login page of a third-party provider: the
 * page's token and the state the SDK gave the page.
 */
public class NXToyGetNexonSNByTPARequest extends NXToyBoltRequest {
    public NXToyGetNexonSNByTPARequest(String token, String state) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByTPA.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        // Both values are put without checks, and HashMap accepts null values, so a missing token
        // or state is not caught while the request is built.
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("state", state);
        super.setMessageBody(body);
        super.setResultClass(NXToyNexonSNResult.class);
    }
}
