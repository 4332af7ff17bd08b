/*
 * Builds the /sdk/signIn.nx POST request, placing the master value in an npsn message header and
 * putting the member ID, device UUIDs, login type, terms API version and optional device details
 * in the body. The private constructor assembles everything except the password, and the public
 * constructor then adds the password in one of three ways, depending on the login type and whether
 * the ID is an e-mail address. For NXCom non-e-mail IDs, the body carries a placeholder and the
 * overridden setMessageBody swaps in the escaped password bytes. It does this after JSON
 * serialization and before encryption, then zeroes its temporary buffers.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToySignInRequest extends NXToyBoltRequest {

    /**
     * The placeholder text is written into the JSON and later found and replaced at the byte level
     * by setMessageBody.
     */
    private static final String DEFAULT_PASSWD_BODY_ARGS_VALUE = "PASSWORD";
    private static final String PASSWD_BODY_ARGS_FIELD_NAME = "passwd";

    // HMAC key for hashing NXCom e-mail account passwords
    private static final String NXCOM_CRYPTO_KEY = "NexonUser";

    /**
     * This holds the escaped password bytes, and only the NXCom non-e-mail branch sets it.
     */
    private byte[] passwd;
    /**
     * This map is held as a field because the private constructor fills it and the public
     * constructor then adds the password and submits it.
     */
    private HashMap<String, Object> bodyArguments = new HashMap<String, Object>();

    /**
     * This constructor builds the header and every body field except the password, and it never
     * sets the message body, so it must be followed by the public constructor's password step.
     */
    private NXToySignInRequest(String master, String memID, String uuid, String uuid2, int loginType, NXToySignInRequestOptionalBody optionalBody) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/signIn.nx");
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        // The master value travels as a message header named npsn rather than in the encrypted
        // body.
        HashMap<String, String> header = new HashMap<String, String>(){{
            put("npsn",master);
        }};

        super.putMessageHeader(header);

        // Guest logins omit userID entirely, while every other login type sends memID, even when
        // it is null.
        if (loginType != NXToyLoginType.LoginTypeGuest.getValue()) {
            bodyArguments.put("userID", memID);
        }
        NXToyCommonPreferenceController commonPreference = NXToyCommonPreferenceController.getInstance();

        // Unlike NXToyRecoverUserRequest, both UUIDs come from the caller rather than from
        // preferences.
        bodyArguments.put("uuid", uuid);
        bodyArguments.put("uuid2", uuid2);
        bodyArguments.put("memType", loginType);
        bodyArguments.put("termsApiVer", commonPreference.getTermsApiVer());

        HashMap<String, Object> msgBodyOpt = new HashMap<>();
        msgBodyOpt.put("device", optionalBody.getDeviceModelName());
        msgBodyOpt.put("name", optionalBody.getDeviceName());
        msgBodyOpt.put("email", optionalBody.getEmailId());
        msgBodyOpt.put("fbBizToken", optionalBody.getFbBizToken());
        msgBodyOpt.put("carrierName", optionalBody.getCarrierName());

        bodyArguments.put("optional", msgBodyOpt);

        super.setResultClass(NXToyLoginResult.class);
    }

    /**
     * This overload runs the shared setup first, then picks how the password reaches the body.
     */
    public NXToySignInRequest(String master, String memID, char[] password, String uuid, String uuid2, int loginType, NXToySignInRequestOptionalBody optionalBody) {

        this(master, memID, uuid, uuid2, loginType, optionalBody);

        // A null password is treated as an empty one, so the branches below can safely read its
        // length and build a String from it.
        if (password == null) {
            password = new char[0];
        }

        // For non-NXCom types the password is sent as plain text, and super.setMessageBody goes
        // straight to the base Map handler, bypassing this class's override.
        if (loginType != NXToyLoginType.LoginTypeNXCom.getValue()) {

            bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, new String(password));
            super.setMessageBody(bodyArguments);

        } else {
            // NXCom e-mail IDs send an HMAC-SHA256 hex digest of the password instead of the
            // password.
            if (NXStringUtil.isValidEmail(memID)) {
                try {
                    String encryptedPasswd = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY,
                            NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length)));
                    bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, encryptedPasswd);
                } catch (Exception ex) {
                    ToyLog.e("encodeHmacSha256ToHexString failed :" + ex);
                }
                super.setMessageBody(bodyArguments);
            } else {
                // The password is escaped before becoming bytes, because those bytes are later
                // spliced directly into JSON text instead of going through NXJsonUtil.
                char[] escapedPasswd = NXCharUtil.escape(password);
                passwd = NXByteUtil.charArrayToBytes(escapedPasswd);
                bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, DEFAULT_PASSWD_BODY_ARGS_VALUE);
                // This call uses this.setMessageBody, so it dispatches to the override below,
                // which substitutes the placeholder.
                this.setMessageBody(bodyArguments);
            }
        }
    }

    /**
     * This override serializes the map to JSON bytes, replaces the placeholder bytes with passwd,
     * encrypts the result with this.encryptType and passes the ciphertext to the byte-array
     * setMessageBody.
     */
    @Override
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // A cryptoKey below 1 counts as unset and falls back to the current session's npsn, so a
        // session must exist whenever this path runs.
        long cryptoKey = this.cryptoKey;
        if (cryptoKey < 1L) {
            cryptoKey = NXToySessionManager.getInstance().getSession().getNpsn();
        }

        byte[] defaultPasswdBodyArgsValue = DEFAULT_PASSWD_BODY_ARGS_VALUE.getBytes();
        byte[] payload = NXJsonUtil.toJsonString(bodyArguments).getBytes();
        // For example, the body fragment "passwd":"PASSWORD" becomes "passwd":"<escaped bytes>" in
        // this copy only, so the String form of the JSON never holds the real password.
        byte[] passwdSetPayload = NXByteUtil.replace(payload, defaultPasswdBodyArgsValue, passwd);

        // Encryption happens on the substituted bytes, before any buffer is cleared.
        byte[] encryptedPayload = new NXCrypto().encrypt(passwdSetPayload, this.encryptType, cryptoKey);

        // remove passwd from payload
        Arrays.fill(defaultPasswdBodyArgsValue, (byte) 0);
        // All three plain byte arrays are zero-filled once the encrypted copy exists, and only the
        // ciphertext is kept.
        Arrays.fill(payload, (byte) 0);
        Arrays.fill(passwdSetPayload, (byte) 0);

        super.setMessageBody(encryptedPayload);
    }
}
