/*
 * Builds a POST request to /sdk/signInWithGCID.nx that signs in by gcId under the COMMON crypto
 * type and maps the reply onto NXToyLoginWithGCIDResult. The master value goes into an npsn
 * message header, and the caller supplies both UUIDs. The terms API version is read from
 * preferences at construction.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginWithGCIDResult;

public class NXToySignInWithGCIDRequest extends NXToyBoltRequest {

	public NXToySignInWithGCIDRequest(String master, String gcID, String uuid, String uuid2, int loginType, NXToySignInRequestOptionalBody optionalMessageBody) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/signInWithGCID.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

	    // As in NXToySignInRequest, the master value is carried as an npsn header and not inside
	    // the body.
	    HashMap<String, String> header = new HashMap<String, String>(){{
            put("npsn",master);
            }};

        super.putMessageHeader(header);

	    HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("gcId", gcID);
        bodyArguments.put("uuid", uuid);
        bodyArguments.put("uuid2", uuid2);
        bodyArguments.put("memType", loginType);
        bodyArguments.put("termsApiVer", NXToyCommonPreferenceController.getInstance().getTermsApiVer());

        // This optional block is smaller than in the other sign-in requests, because it carries no
        // fbBizToken or carrierName.
        HashMap<String, Object> msgBodyOpt = new HashMap<String, Object>();
        msgBodyOpt.put("device", optionalMessageBody.getDeviceModelName());
        msgBodyOpt.put("name", optionalMessageBody.getDeviceName());
        // The e-mail entry is always sent as an empty string, whatever the optional body holds.
        msgBodyOpt.put("email", "");

        bodyArguments.put("optional", msgBodyOpt);

	    super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyLoginWithGCIDResult.class);
	}
}
