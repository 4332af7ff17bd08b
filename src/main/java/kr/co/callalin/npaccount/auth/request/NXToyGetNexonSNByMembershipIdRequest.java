/*
 * Builds a POST to getNexonSNByMembershipId that carries the login type, the member id and two
 * credential fields. It uses COMMON crypto for the body and the reply, and the reply is parsed
 * into NXToyGetNexonSNByMembershipIdResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;

/**
 * The Nexon SN linked to a provider account (login type and member id); fbBizToken for Facebook,
 * passwd only for Naver.
 */
public class NXToyGetNexonSNByMembershipIdRequest extends NXToyBoltRequest {
    public NXToyGetNexonSNByMembershipIdRequest(int memType, String memID, String fbBizToken, String passwd) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByMembershipId.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("memType", memType);
        body.put("memID", memID);
        // Both credential keys are always put, null values included, whatever the login type; only
        // the server's handling tells them apart.
        body.put("fbBizToken", fbBizToken);
        body.put("passwd", passwd);
        super.setMessageBody(body);
        super.setResultClass(NXToyGetNexonSNByMembershipIdResult.class);
    }
}
