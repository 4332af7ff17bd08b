/*
 * Holds the current player's leaderboard score under the LoadCurrentPlayerScore tag. The
 * no-argument and two-argument constructors supply the missing values and pass through the
 * three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyLeaderboardScore;

public class NXToyLeaderboardScoreResult extends NXToyResult {
    public NXToyLeaderboardScoreResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.LoadCurrentPlayerScore.getValue());
    }

    public NXToyLeaderboardScoreResult() {
        this(0, "", "");
    }

    public NXToyLeaderboardScoreResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    /**
     * Built together with the result, because the inner class needs an enclosing instance.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * One score model per result, null until set.
         */
        public NXToyLeaderboardScore score;
    }

}
