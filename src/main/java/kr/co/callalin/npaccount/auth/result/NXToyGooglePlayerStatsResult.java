/*
 * Wraps player statistics for the GetPlayerStats request tag. The no-argument and two-argument
 * constructors supply defaults and pass through the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;

public class NXToyGooglePlayerStatsResult extends NXToyResult {
    public NXToyGooglePlayerStatsResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetPlayerStats.getValue());
    }

    /**
     * Status 0 with an empty error code and message.
     */
    public NXToyGooglePlayerStatsResult() {
        this(0, "", "");
    }

    public NXToyGooglePlayerStatsResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * The whole set of stats is one model object, null until set, so check it before reading
         * its values.
         */
        public NXToyGooglePlayerStats googlePlayerStats;
    }
}
