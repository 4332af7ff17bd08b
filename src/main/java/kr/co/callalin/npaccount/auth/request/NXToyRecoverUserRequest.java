/*
 * Builds a POST request to /sdk/recoverUser.nx that resubmits a member's credentials, the stored
 * device UUID, the terms API version and optional device details, then maps the reply onto
 * NXToyLoginResult. The password field depends on the login type: for the NXCom type with an
 * e-mail ID it is an HMAC-SHA256 hex digest, and in every other case it is the raw password text.
 * The result class is set before the body, and the body is set separately in each branch of the
 * password check.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToyRecoverUserRequest extends NXToyBoltRequest {

    public NXToyRecoverUserRequest(String memID, char[] password, int loginType, NXToySignInRequestOptionalBody optionalMessageBody) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/recoverUser.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();
        super.setResultClass(NXToyLoginResult.class);

        HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("userID", memID);

        // Unlike NXToySignInRequest, the UUID comes from the shared preferences rather than from
        // the caller, and no uuid2 is sent.
        NXToyCommonPreferenceController commonPreference = NXToyCommonPreferenceController.getInstance();
        bodyArguments.put("uuid", commonPreference.getUUID());
        bodyArguments.put("memType", loginType);
        bodyArguments.put("termsApiVer", commonPreference.getTermsApiVer());

        // The optional body must be non-null, because each of its five getters is called without a
        // check.
        HashMap<String, Object> msgBodyOpt = new HashMap<String, Object>();
        msgBodyOpt.put("device", optionalMessageBody.getDeviceModelName());
        msgBodyOpt.put("name", optionalMessageBody.getDeviceName());
        msgBodyOpt.put("email", optionalMessageBody.getEmailId());
        msgBodyOpt.put("fbBizToken", optionalMessageBody.getFbBizToken());
        msgBodyOpt.put("carrierName", optionalMessageBody.getCarrierName());

        bodyArguments.put("optional", msgBodyOpt);

        // The password array must be non-null on every path, since both branches read it through
        // password.length or new String(password).
        if (loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
            String encryptedPassword = "";

            // Only NXCom IDs that look like e-mail addresses are hashed, so an NXCom non-e-mail ID
            // sends its password as plain text.
            if (NXStringUtil.isValidEmail(memID)) {
                try {
                    // Arrays.copyOf hands a separate copy of the characters to the byte
                    // conversion, keeping the caller's array out of that call.
                    encryptedPassword = NXCrypto.encodeHmacSha256ToHexString("NexonUser", NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length)));
                } catch (Exception ex) {
                    // If hashing throws, the error is logged and encryptedPassword keeps its
                    // initial empty string, so the request still goes out with passwd set to "".
                    ToyLog.e("encodeHmacSha256ToHexString failed :" + ex);
                }

            } else {
                encryptedPassword = new String(password);
            }

            bodyArguments.put("passwd", encryptedPassword);
            super.setMessageBody(bodyArguments);

        } else {
            // All non-NXCom login types send the password as plain text in the body, without any
            // hashing.
            bodyArguments.put("passwd", new String(password));
            super.setMessageBody(bodyArguments);
        }
    }
}
