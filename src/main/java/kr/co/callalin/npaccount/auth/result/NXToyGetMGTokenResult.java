/*
 * Holds the GetMGToken-tagged reply, which starts as status 0 with empty error strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of GetMGToken: the 16-character migration code issued for the signed-in account, which
 * another device redeems through ValidateMGToken and Migration.
 */
public class NXToyGetMGTokenResult extends NXToyResult {
    public NXToyGetMGTokenResult() {
        super(0, "", "", NXToyRequestTag.GetMGToken.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until a reply is parsed into it; nothing here checks its length or format.
         */
        public String mgToken;
    }
}
