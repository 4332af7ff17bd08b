/*
 * Holds the response of a second-password reset: error code and texts tagged ResetSecondPassword
 * in the base result, and the returned auth status in ResultSet.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyResetSecondPasswordResult extends NXToyResult {

	public class ResultSet extends NXClassInfo {
		public int authStatus;
	}

	public ResultSet result;

	public NXToyResetSecondPasswordResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail, NXToyRequestTag.ResetSecondPassword.getValue());
		result = new ResultSet();
	}

	public NXToyResetSecondPasswordResult() {
		// Error code 0 with empty texts; every constructor delegates to the three-argument one,
		// which creates result.
		this(0, "", "");
	}

	public NXToyResetSecondPasswordResult(int errorCode, String errorText) {
		this(errorCode, errorText, "");
	}
}
