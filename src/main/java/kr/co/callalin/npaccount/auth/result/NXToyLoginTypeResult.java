/*
 * Holds a login type value. Its constructors call the parent directly and pass no request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyLoginTypeResult extends NXToyResult {
    public NXToyLoginTypeResult() {
        // Uses the parent's no-argument constructor, where sibling results pass 0 and empty
        // strings.
        super();
    }

    public NXToyLoginTypeResult(int statusCode, String errorCode) {
        super(statusCode, errorCode);
    }

    public NXToyLoginTypeResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Defaults to 0 when not set.
         */
        public int loginType;
    }
}
