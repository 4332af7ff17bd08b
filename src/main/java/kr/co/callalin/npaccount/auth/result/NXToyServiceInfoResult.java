/*
 * Result of the service info request, built already tagged GetSvcInfo with code 0 and empty texts,
 * with a nested set that holds the account level the service requires.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the service info request (tag GetSvcInfo).
 */
public class NXToyServiceInfoResult extends NXToyResult {
    public NXToyServiceInfoResult() {
        // This is the only constructor, so every instance carries the tag.
        super(0, "", "", NXToyRequestTag.GetSvcInfo.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /** Nexon.com account level the service asks for; 2 (VERIFY_MODE_S) needs a verified account. */
        public int nxkATL;
    }
}
