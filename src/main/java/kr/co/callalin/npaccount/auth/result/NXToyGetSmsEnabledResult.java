/*
 * Reports whether SMS is enabled, for the GetSmsEnabled request. The shorter constructors fill in
 * empty error strings and chain to the full one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetSmsEnabledResult extends NXToyResult {
    public NXToyGetSmsEnabledResult() {
        this(0, "", "");
    }

    public NXToyGetSmsEnabledResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyGetSmsEnabledResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetSmsEnabled.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * A primitive boolean defaulting to false, so a result whose field was never set reads as
         * disabled.
         */
        public boolean isEnable;
    }
}
