/*
 * Holds the response of second-password registration: error code and texts tagged
 * RegisterSecondPassword in the base result, and the returned auth status in ResultSet.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyRegisterSecondPasswordResult extends NXToyResult {

	public class ResultSet extends NXClassInfo {
		public int authStatus;
	}

	public ResultSet result;

	public NXToyRegisterSecondPasswordResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail, NXToyRequestTag.RegisterSecondPassword.getValue());
		result = new ResultSet();
	}

	public NXToyRegisterSecondPasswordResult() {
		// The no-argument form gives error code 0 and empty texts, and like the others it goes
		// through the three-argument constructor.
		this(0, "", "");
	}

	public NXToyRegisterSecondPasswordResult(int errorCode, String errorText) {
		this(errorCode, errorText, "");
	}
}
