/*
 * Builds a POST request to /sdk/recoverUserWithGcid.nx that identifies the member by gcId instead
 * of an ID and password. It sends the stored device UUID, the login type and the terms API
 * version, together with an optional block of device details. The COMMON crypto type is used in
 * both directions, and the reply is mapped onto NXToyLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToyRecoverUserWithGcidRequest extends NXToyBoltRequest {

	public NXToyRecoverUserWithGcidRequest(String gcId, int loginType, NXToySignInRequestOptionalBody optionalMessageBody) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/recoverUserWithGcid.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

	    HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("gcId", gcId);

        // The UUID and terms API version are read from the shared preference singleton at
        // construction time, so later preference changes do not reach an already built request.
        NXToyCommonPreferenceController commonPreference = NXToyCommonPreferenceController.getInstance();
        bodyArguments.put("uuid", commonPreference.getUUID());
        bodyArguments.put("memType", loginType);
        bodyArguments.put("termsApiVer", commonPreference.getTermsApiVer());

        // The optional block has the same five keys as the other sign-in requests here, and
        // optionalMessageBody must be non-null because its getters are called directly.
        HashMap<String, Object> msgBodyOpt = new HashMap<String, Object>();
        msgBodyOpt.put("device", optionalMessageBody.getDeviceModelName());
        msgBodyOpt.put("name", optionalMessageBody.getDeviceName());
        msgBodyOpt.put("email", optionalMessageBody.getEmailId());
        msgBodyOpt.put("fbBizToken", optionalMessageBody.getFbBizToken());
        msgBodyOpt.put("carrierName", optionalMessageBody.getCarrierName());
        bodyArguments.put("optional", msgBodyOpt);

	    super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyLoginResult.class);
	}
}
