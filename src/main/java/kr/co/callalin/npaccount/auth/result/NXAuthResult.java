/*
 * Holds the SNSConnect-tagged reply for a provider link change, starting as status 0 with empty
 * error strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of linking or unlinking a provider account: the provider's login type and name.
 */
public class NXAuthResult extends NXToyResult {
    public NXAuthResult() {
        super(0, "", "", NXToyRequestTag.SNSConnect.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * type stays 0 and name stays null until a reply is parsed into them.
         */
        public int type;
        public String name;
    }
}
