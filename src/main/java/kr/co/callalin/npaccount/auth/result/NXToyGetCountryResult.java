/*
 * Holds the GetCountryFromServer-tagged reply, which starts as status 0 with empty error strings;
 * country stays null until a reply is parsed in.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of GetCountry: the country the server places the device in (ISO 3166-1 alpha-2).
 */
public class NXToyGetCountryResult extends NXToyResult {
    public NXToyGetCountryResult() {
        super(0, "", "", NXToyRequestTag.GetCountryFromServer.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Taken from the reply as it comes; nothing here checks its length or case.
         */
        public String country;
    }
}
