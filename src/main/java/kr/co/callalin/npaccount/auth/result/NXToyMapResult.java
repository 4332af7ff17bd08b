/*
 * Holds an untyped key-value payload under the AppInviteFacebook request tag, instead of a typed
 * ResultSet. The shorter constructors chain to the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyMapResult extends NXToyResult {
    public NXToyMapResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.AppInviteFacebook.getValue());
    }

    public NXToyMapResult() {
        this(0, "", "");
    }

    public NXToyMapResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    /**
     * Starts as an empty HashMap, not null, so a lookup of a missing key returns null instead of
     * throwing.
     */
    public Map<String, Object> result = new HashMap<>();
}
