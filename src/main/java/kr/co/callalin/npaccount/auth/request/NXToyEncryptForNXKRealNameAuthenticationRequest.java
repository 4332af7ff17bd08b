/*
 * Builds a POST to encryptForNXKRealNameAuthentication whose header and crypto key both come from
 * the session passed in, not from any default. This lets the request act for exactly that
 * session's account. The reply is read as NXToyNXKEncryptResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

/**
 * Has the platform encrypt the signed-in account of the given session for the Nexon.com member
 * pages (real-name verification, membership withdrawal), keyed by that session's npsn.
 */
public class NXToyEncryptForNXKRealNameAuthenticationRequest extends NXToyBoltRequest {

    public NXToyEncryptForNXKRealNameAuthenticationRequest(NXToySession session) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/encryptForNXKRealNameAuthentication.nx");
        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader(session);
        // The crypto key is set after the header is built from the same session, so both the body
        // and the reply use that session's npsn.
        super.setCryptoKey(session.getNpsn());

        // The body is empty; the account is identified by the session header and key alone.
        super.setMessageBody(new HashMap<String, Object>());
        super.setResultClass(NXToyNXKEncryptResult.class);
    }
}
