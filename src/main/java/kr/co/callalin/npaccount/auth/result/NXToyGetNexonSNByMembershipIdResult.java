/*
 * Returns a serial number and a UUID found for a membership id, under the GetNexonSNByMembershipId
 * tag. Every constructor routes through the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetNexonSNByMembershipIdResult extends NXToyResult {
    public NXToyGetNexonSNByMembershipIdResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetNexonSNByMembershipId.getValue());
    }

    public NXToyGetNexonSNByMembershipIdResult() {
        this(0,"","") ;
    }

    public NXToyGetNexonSNByMembershipIdResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, errorCode) ;
    }

    public ResultSet result = new ResultSet();

    /**
     * Result payload whose fields are null until set.
     */
    public class ResultSet extends NXClassInfo {
        /**
         * Both values are Strings here, whereas the Naver-channel result keeps its serial number
         * as a long.
         */
        public String nexonSN;
        public String memSNUuid;
    }
}
