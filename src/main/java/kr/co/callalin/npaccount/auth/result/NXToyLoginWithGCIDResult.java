/*
 * Holds the session details returned by a GCID login, under the LoginWithGCID tag. The shorter
 * constructors chain to the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyLoginWithGCIDResult extends NXToyResult {
    public NXToyLoginWithGCIDResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.LoginWithGCID.getValue());
    }

    public NXToyLoginWithGCIDResult() {
        this(0, "", "");
    }

    public NXToyLoginWithGCIDResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        /**
         * A long defaulting to 0.
         */
        public long npSN;
        public String npToken;
        /**
         * Starts at -1 rather than 0, so a member type that was never set can be told apart from a
         * received 0.
         */
        public int memType = -1;
        public String npaCode;
        /**
         * An int that stays 0 unless set.
         */
        public int withdrawExpiresIn;
        public List<NXToyTerm> termsAgree;
    }
}
