/*
 * Result of the user info request, tagged GetSNSUserInfo at construction with code 0 and empty
 * texts; its nested set holds the user info object.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;

/**
 * Result of a user-info request: the user as the provider (or the session) knows them.
 */
public class NXToyUserInfoResult extends NXToyResult {
    public NXToyUserInfoResult() {
        super(0, "", "", NXToyRequestTag.GetSNSUserInfo.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null unless something assigns it, because the result is created without one.
         */
        public NXToyUserInfo npsnUserInfo;
    }
}
