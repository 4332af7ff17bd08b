/*
 * Holds the AgreeTerms-tagged reply; all constructors chain down to the three-argument one, so an
 * unspecified status is 0 and unspecified strings are empty.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of AgreeTerms: the new npToken of the session.
 */
public class NXToyAgreeTermResult extends NXToyResult {
    public NXToyAgreeTermResult() {
        this(0, "", "");
    }

    public NXToyAgreeTermResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyAgreeTermResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.AgreeTerms.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until a reply is parsed into it; nothing in this class checks its format.
         */
        public String npToken;
    }
}
