/*
 * Holds the GetPolicy-tagged reply; all constructors chain down to the three-argument one, so an
 * unspecified status is 0 and unspecified strings are empty.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;

/**
 * Result of the V1 GetPolicy request: the policies of the asked type.
 */
public class NXToyPolicyResult extends NXToyResult {
    public NXToyPolicyResult() {
        this(0, "", "");
    }

    public NXToyPolicyResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyPolicyResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetPolicy.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until a reply is parsed into it, so check it before iterating; nothing here orders
         * or filters the policies.
         */
        public List<NXToyPolicy> policy;
    }
}
