/*
 * Builds a POST request to /sdk/signUpNPAA.nx that registers a user ID and password together with
 * the stored UUIDs, the terms API version and optional device details. It uses the COMMON crypto
 * type in both directions and maps the reply onto NXToyLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToySignUpNPAARequest extends NXToyBoltRequest {

    public NXToySignUpNPAARequest(String userID, String passwd,NXToySignInRequestOptionalBody optionalMessageBody) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/signUpNPAA.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        // Both UUIDs come from preferences here, whereas NXToySignInRequest takes them from the
        // caller.
        NXToyCommonPreferenceController commonPreference = NXToyCommonPreferenceController.getInstance();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("userID", userID);
        // The password arrives as a String and is placed in the body unchanged, with no hashing or
        // placeholder step.
        bodyArguments.put("passwd", passwd);
        bodyArguments.put("uuid", commonPreference.getUUID());
        bodyArguments.put("uuid2", commonPreference.getUUID2());
        bodyArguments.put("termsApiVer", commonPreference.getTermsApiVer());

        // Only the device, name and email keys are sent, and there is no memType field in this
        // body.
        HashMap<String, Object> msgBodyOpt = new HashMap<String, Object>();
        msgBodyOpt.put("device", optionalMessageBody.getDeviceModelName());
        msgBodyOpt.put("name", optionalMessageBody.getDeviceName());
        msgBodyOpt.put("email", optionalMessageBody.getEmailId());

        bodyArguments.put("optional", msgBodyOpt);
        super.setMessageBody(bodyArguments);

        super.setResultClass(NXToyLoginResult.class);
    }
}
