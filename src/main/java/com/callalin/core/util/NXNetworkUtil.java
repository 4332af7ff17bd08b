/*
 * Builds the result of a failed request and swaps network error texts for a localized message.
 * makeErrorResult fills the fields, and convertLocalizedText may then replace errorText.
 */
package com.callalin.core.util;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Builds the results that the request postman hands back when a request fails.
 */
public class NXNetworkUtil {

    /**
     * An instance of the request's result class carrying the code and texts, so a caller can cast
     * it as it casts a server's answer; a plain NXToyResult when there is no class.
     */
    public static NXToyResult makeErrorResult(int errorCode, String errorText, String errorDetail, Class<? extends NXToyResult> resultClass) {
        NXToyResult result;
        try {
            // newInstance needs an accessible no-argument constructor. When it fails, the fallback
            // is a plain NXToyResult, which is not an instance of resultClass.
            result = resultClass == null ? new NXToyResult() : resultClass.newInstance();
        } catch (Exception e) {
            result = new NXToyResult();
        }
        // requestTag stays as the new instance set it.
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorDetail;
        return result;
    }

    /**
     * Network failures get a text the user can read, in the given locale; other results keep the
     * text they have.
     */
    public static void convertLocalizedText(String locale, NXToyResult result) {
        // The int code is mapped to its enum first. Only the four network cases change errorText,
        // using the locale manager's string for that locale.
        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
            case NETWORK_TIMEOUT:
            case INVALID_NETWORK:
                result.errorText = NXToyLocaleManager.getInstance().getString(R.string.npres_check_network, locale);
                break;
            default:
                break;
        }
    }
}
