/*
 * Holds the serial number found for a Naver channel, tagged GetNexonSNByNaverChannel. The shorter
 * constructors delegate to the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetNexonSNByNaverChannelResult extends NXToyResult {
    public NXToyGetNexonSNByNaverChannelResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetNexonSNByNaverChannel.getValue());
    }

    public NXToyGetNexonSNByNaverChannelResult() {
        this(0,"","") ;
    }

    /**
     * The error message defaults to an empty string.
     */
    public NXToyGetNexonSNByNaverChannelResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "") ;
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Kept both as a long and as a String. An unset value reads as 0 in the long and as null
         * in the String.
         */
        public long nexonSN;
        public String nexonSNString;
    }
}
