/*
 * Result of the terms list request: the nested set holds the terms, and every constructor funnels
 * into one that tags the result GetTermsList.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * Result of GetTermsList.
 */
public class NXToyTermsListResult extends NXToyResult {
    public NXToyTermsListResult() {
        this(0, "", "");
    }

    /**
     * Leaving out the message makes it an empty string.
     */
    public NXToyTermsListResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyTermsListResult(int statusCode, String errorCode, String errorMessage) {
        // Every constructor chain ends here, so each instance carries the GetTermsList tag
        // whatever status it is given.
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetTermsList.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public List<NXToyTerm> terms;
    }
}
