/*
 * Share dialog result: the error code and texts go to the base, and the nested set holds the
 * number of the app the player shared through.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of NPShareDialog: the type number of the app the player shared through.
 */
public class NXToyShareResult extends NXToyResult {
    /**
     * No request tag is passed to the base.
     */
    public NXToyShareResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public int shareAppNo;
    }
}
