/*
 * Holds the reply of the AgreeTerms variant named by the class; it has the same tag and npToken
 * field as NXToyAgreeTermResult and differs only in type.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of agreeing terms without updating the Toy token; it still carries the npToken.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenResult extends NXToyResult {
    /**
     * The no-arg and two-arg constructors both end in the three-arg one, which fills a missing
     * status with 0 and missing strings with "", so every path sets the AgreeTerms tag.
     */
    public NXPAgreeTermsWithoutUpdateToyTokenResult() {
        this(0, "", "");
    }

    public NXPAgreeTermsWithoutUpdateToyTokenResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXPAgreeTermsWithoutUpdateToyTokenResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.AgreeTerms.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String npToken;
    }
}
