/*
 * Returns the id, token, serial number and agreed terms produced by linking, under the
 * LinkGCIDToNPSN tag. Every constructor reaches the parent through the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyLinkGCIDToNPSNResult extends NXToyResult {
    public NXToyLinkGCIDToNPSNResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.LinkGCIDToNPSN.getValue());
    }

    public NXToyLinkGCIDToNPSNResult() {
        this(0,"","") ;
    }

    public NXToyLinkGCIDToNPSNResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "") ;
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String gcid;
        public String npToken;
        /**
         * Defaults to 0 as a long, while the String fields default to null.
         */
        public long npSN;

        /**
         * A package-private constructor. The termsAgree field after it is still an ordinary field
         * of ResultSet.
         */
        ResultSet() {}
        /**
         * Null until set, not an empty list.
         */
        public List<NXToyTerm> termsAgree;

    }

}
