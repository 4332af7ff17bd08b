/*
 * Builds a bodyless POST to getSvcInfo.nx with the COMMON crypto type and has the reply parsed
 * into NXToyServiceInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;

/**
 * The service's settings as the platform keeps them (the service is named by the svcID of the
 * npparams header), among them the Nexon.com account level it asks for (nxkATL).
 */
public class NXToyGetSvcInfoRequest extends NXToyBoltRequest {

    public NXToyGetSvcInfoRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getSvcInfo.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        // setRequestHeader runs after the crypto types are set and before the body, the order
        // every request here keeps; the header is the only input, because the body stays empty.
        super.setRequestHeader();

        super.setMessageBody(new HashMap<String, Object>());
        super.setResultClass(NXToyServiceInfoResult.class);
    }
}
