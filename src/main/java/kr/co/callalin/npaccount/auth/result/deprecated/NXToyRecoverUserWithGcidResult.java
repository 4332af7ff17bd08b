/*
 * Result of recovering a user by gcid, carrying the recovered account's serial number, token,
 * code, membership type and agreed terms in an eagerly created nested ResultSet.
 */
package kr.co.callalin.npaccount.auth.result.deprecated;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyRecoverUserWithGcidResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public long   npSN      = 0L;
        public String npToken;
        public String npaCode;
        public int memType  = 0;

        public List<NXToyTerm> termsAgree;
    }

    /**
     * Created with the object, so readers get an empty ResultSet, not null, until the fields are
     * filled in.
     */
    public ResultSet result = new ResultSet();

    /**
     * Chains with an empty text and detail, so a default instance reports code 0 with "" instead
     * of null strings.
     */
    public NXToyRecoverUserWithGcidResult() { this(0, "", ""); }
    public NXToyRecoverUserWithGcidResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }
    public NXToyRecoverUserWithGcidResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
