/*
 * Holds the GetTokenList-tagged reply, starting as status 0 with empty error strings and an empty
 * ResultSet.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXAuthToken;

/**
 * Result of GetTokenList: one token for each provider that gave one.
 */
public class NXAuthTokenResult extends NXToyResult {
    public NXAuthTokenResult() {
        super(0, "", "", NXToyRequestTag.GetTokenList.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until a reply is parsed into it, so check it before iterating.
         */
        public List<NXAuthToken> list;
    }
}
