/*
 * Builds requests for the Bolt server. The constructor sets the configured Bolt base URL and sets
 * both crypto types to NONE. setMessageBody serialises the body map to JSON and encrypts it.
 * setRequestHeader gathers the npsn, device and locale headers and an encrypted, hex-encoded
 * npparams block, then merges them into the inherited headers. Both encryption steps read
 * encryptType, so set it before building the body or headers; the body key is cryptoKey or the
 * session npsn, while npparams is keyed by the request session's npsn.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest {
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";
    private static final String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";
    private static final String OS_TYPE_HEADER_FIELD_NAME = "os";
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE = "utf-8";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";
    private static final String APP_VERSION_CODE_HEADER_FILED_NAME = "appVersionNumber";
    private static final String APP_ID_HEADER_FIELD_NAME = "appId";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String MNC_HEADER_FIELD_NAME = "mnc";
    private static final String MCC_HEADER_FIELD_NAME = "mcc";
    private static final String MODEL_HEADER_FIELD_NAME = "model";
    private static final String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private static final String CARRIER_NAME_HEADER_FIELD_NAME = "carrierName";
    private static final String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";

    /**
     * Key for the HMAC-SHA256 that hashes the advertising id for the gaid header.
     */
    private static final String GAID_ENCODING_KEY = "GAID_HMAC_KEY_PLACEHOLDER";
    /**
     * Algorithm applied to the outgoing body and npparams; NONE after construction.
     */
    protected NXToyCryptoType encryptType;
    protected NXToyCryptoType decryptType;
    /**
     * Stays 0 until setCryptoKey; only values of 1 or more take effect as the body key.
     */
    protected long cryptoKey;


    public NXToyBoltRequest() {
        super();
        // The base URL is fixed when the request is created, so a later environment change does
        // not affect an existing request; paths go on with addPathToHttpURL.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl());
        this.encryptType = NXToyCryptoType.NONE;
        this.decryptType = NXToyCryptoType.NONE;
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        byte[] encryptedBody;
        // Without an explicit crypto key, the session's npsn is used as the key.
        long cryptoKey = this.cryptoKey < 1L ? NXToySessionManager.getInstance().getSession().getNpsn() : this.cryptoKey;

        NXCrypto cryptoManager = new NXCrypto();
        // The JSON text is turned into bytes with the platform default charset before encryption.
        String messageBodyToString = NXJsonUtil.toJsonString(bodyArguments);
        // Nothing is caught here, so any exception from encryption reaches the caller.
        encryptedBody = cryptoManager.encrypt(messageBodyToString.getBytes(), this.encryptType, cryptoKey);

        super.setMessageBody(encryptedBody);
    }

    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }

    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }

    protected void setRequestHeader() {
        // Passing null makes the overload read the current session from the session manager.
        setRequestHeader(null);
    }

    public void setRequestHeader(NXToySession session) {
        Map<String, String> httpHeader;
        Map<String, Object> npparams;
        byte[] encryptedNpparam;

        // A supplied session lets headers be built for a session other than the current one; npsn,
        // npToken and the npparams key all come from it.
        NXToySession requestSession = session == null ? NXToySessionManager.getInstance().getSession() : session;

        httpHeader = new HashMap<>();
        NXToyCommonPreferenceController prefManager = NXToyCommonPreferenceController.getInstance();

        //npsn
        httpHeader.put(NPSN_HEADER_FIELD_NAME, Long.toString(requestSession.getNpsn()));

        //npparams
        npparams = new HashMap<>();
        npparams.put(SDK_VERSION_HEADER_FIELD_NAME, "1.5.25.1");
        npparams.put(OS_TYPE_HEADER_FIELD_NAME, prefManager.getOs());

        //service id - 기본 service id와 보내지는 service id는 다를 수 있다.
        npparams.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        npparams.put(NPTOKEN_HEADER_FIELD_NAME, requestSession.getNptoken());
        npparams.put(APP_VERSION_CODE_HEADER_FILED_NAME, prefManager.getAppVersionCode());
        npparams.put(APP_ID_HEADER_FIELD_NAME, prefManager.getAppId());
        npparams.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        npparams.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, prefManager.getAdvertisingId());
        npparams.put(MNC_HEADER_FIELD_NAME, prefManager.getMNC());
        npparams.put(MCC_HEADER_FIELD_NAME, prefManager.getMCC());
        npparams.put(MODEL_HEADER_FIELD_NAME, prefManager.getDeviceModel());
        npparams.put(CARRIER_NAME_HEADER_FIELD_NAME, prefManager.getCarrierName());

        // All npparams entries are serialised as one JSON object, then encrypted and hex-encoded
        // into a single header value.
        String npparamsToString = NXJsonUtil.toJsonString(npparams);

        try {
            // Keyed by the request session's npsn, not by cryptoKey, so setCryptoKey does not
            // affect this header.
            encryptedNpparam = new NXCrypto().encrypt(npparamsToString.getBytes(), this.encryptType, requestSession.getNpsn());

            String encryptedNpparamToHex = NXByteUtil.bytesToHexString(encryptedNpparam);
            httpHeader.put(NPPARAMS_HEADER_FIELD_NAME, encryptedNpparamToHex);
        } catch (Exception e) {
            ToyLog.e("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }

        httpHeader.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, prefManager.getLocale());
        httpHeader.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, prefManager.getCountry());
        httpHeader.put(UUID_HEADER_FIELD_NAME, prefManager.getUUID());
        httpHeader.put(UUID2_HEADER_FIELD_NAME, prefManager.getUUID2());
        httpHeader.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);


        // The advertising id also travels as adid inside npparams; here it is hashed for the
        // separate gaid header.
        String originGaid = prefManager.getAdvertisingId();
        String encodeGaid = originGaid;
        // An empty id is passed through as empty rather than hashed.
        if (!originGaid.isEmpty()) {
            try {
                encodeGaid = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, originGaid);
            } catch (Exception e)
            {
                // If hashing throws, the error is logged and encodeGaid keeps the value read from
                // preferences.
                ToyLog.e("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        httpHeader.put(GAID_HEADER_FIELD_NAME, encodeGaid);
        // Keys with the same names already on the request are overwritten; other existing headers
        // stay.
        super.putMessageHeader(httpHeader);
    }

    public long getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(long cryptoKey) {
        this.cryptoKey = cryptoKey;
    }
}
