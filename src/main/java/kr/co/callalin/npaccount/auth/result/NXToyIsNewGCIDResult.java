/*
 * Carries a serial number for the IsNewGCID request. The shorter constructors chain to the
 * three-argument one, which sets the tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyIsNewGCIDResult extends NXToyResult {
    public NXToyIsNewGCIDResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.IsNewGCID.getValue());
    }

    public NXToyIsNewGCIDResult() {
        this(0,"","") ;
    }

    public NXToyIsNewGCIDResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "") ;
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * A long that defaults to 0 when no value has been set.
         */
        public long npSN;

        /**
         * A package-private constructor, so only code in this package creates a ResultSet,
         * including this class's field initializer.
         */
        ResultSet() {}
    }

}
