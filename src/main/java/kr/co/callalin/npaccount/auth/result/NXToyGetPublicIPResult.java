/*
 * Holds the public IP address for the GetPublicIP request. The shorter constructors chain into the
 * three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetPublicIPResult extends NXToyResult {
    public NXToyGetPublicIPResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetPublicIP.getValue());
    }

    public NXToyGetPublicIPResult() {
        this(0, "", "");
    }

    public NXToyGetPublicIPResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public ResultSet result = new ResultSet();

    /**
     * Unlike the other payloads here, this ResultSet does not extend NXClassInfo.
     */
    public class ResultSet {
        /**
         * Package-private and null at start, so only code in this package can read or set it
         * directly.
         */
        String ip = null;
    }

}
