/*
 * Holds the GetFriends-tagged reply of NPSN lookups, which starts as status 0 with empty error
 * strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

/**
 * Result of the NPSN list for friends: npSNs lines up with the member IDs sent; linkWithSNS maps a
 * member ID to the other NPSNs linked to it.
 */
public class NXToyNPSNsResult extends NXToyResult {
    public NXToyNPSNsResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetFriends.getValue());
    }

    public NXToyNPSNsResult() {
        this(0, "", "");
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Boxed Long elements, so an entry can hold null where a primitive could not.
         */
        public List<Long> npSNs;
        /**
         * Null until parsed; Map.get returns null for a member ID that is not a key, so check the
         * list before using it.
         */
        public Map<String, List<Long>> linkWithSNS;
    }
}
