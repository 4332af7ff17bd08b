/*
 * Holds the response of setting the second password: error code and texts tagged SetSecondPassword
 * in the base result, and the returned auth status in ResultSet.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToySetSecondPasswordResult extends NXToyResult {

	public class ResultSet extends NXClassInfo {
		public int authStatus;
	}

	public ResultSet result;

	public NXToySetSecondPasswordResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail, NXToyRequestTag.SetSecondPassword.getValue());
		result = new ResultSet();
	}

	public NXToySetSecondPasswordResult() {
		// Error code 0 with empty texts; result is created by the three-argument constructor.
		this(0, "", "");
	}

	public NXToySetSecondPasswordResult(int errorCode, String errorText) {
		this(errorCode, errorText, "");
	}
}
