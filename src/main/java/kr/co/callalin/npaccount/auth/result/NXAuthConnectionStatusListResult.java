/*
 * Holds the GetSnsConnectionStatus reply as a result that starts as success, status 0 with empty
 * error strings, and holds a ResultSet whose list is filled by the parser.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;

/**
 * Result of GetSnsConnectionStatus: one entry for each provider.
 */
public class NXAuthConnectionStatusListResult extends NXToyResult {
    public NXAuthConnectionStatusListResult() {
        super(0, "", "", NXToyRequestTag.GetSnsConnectionStatus.getValue());
    }

    /**
     * result is never null, but list is null until a reply is parsed in, so callers must check it
     * before iterating.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public List<NXAuthConnectionStatus> list;
    }
}
