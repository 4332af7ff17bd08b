/*
 * Carries a device phone number as a result; constructors chain down to the three-argument one,
 * with status 0 and empty strings by default.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The phone number read from the device after the permission step.
 */
public class NXToyPhoneNumberResult extends NXToyResult {
    public NXToyPhoneNumberResult() {
        this(0, "", "");
    }

    public NXToyPhoneNumberResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyPhoneNumberResult(int statusCode, String errorCode, String errorMessage) {
        // Passes no request tag to NXToyResult, unlike the results here that are built with one.
        super(statusCode, errorCode, errorMessage);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String phoneNumber;
    }
}
