/*
 * Holds the response of removing the second password: error code and texts tagged
 * UnregisterSecondPassword in the base result, and the returned auth status in ResultSet.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyUnregisterSecondPasswordResult extends NXToyResult {

	public class ResultSet extends NXClassInfo {
		public int authStatus;
	}

	public ResultSet result;

	public NXToyUnregisterSecondPasswordResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail, NXToyRequestTag.UnregisterSecondPassword.getValue());
		result = new ResultSet();
	}

	public NXToyUnregisterSecondPasswordResult() {
		// Error code 0 with empty texts, delegating so that result is always created.
		this(0, "", "");
	}

	public NXToyUnregisterSecondPasswordResult(int errorCode, String errorText) {
		this(errorCode, errorText, "");
	}
}
