/*
 * Holds the response of second-password verification: error code and texts tagged
 * VerifySecondPassword in the base result, plus an auth status and a remaining count in ResultSet.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyVerifySecondPasswordResult extends NXToyResult {

	public class ResultSet extends NXClassInfo {
		public int authStatus;
		public int remainedCount;
	}

	public ResultSet result;

	public NXToyVerifySecondPasswordResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail, NXToyRequestTag.VerifySecondPassword.getValue());
		result = new ResultSet();
	}

	/**
	 * Error code 0 with empty texts; every constructor ends in the three-argument one, which
	 * creates result.
	 */
	public NXToyVerifySecondPasswordResult() {
		this(0, "", "");
	}

	public NXToyVerifySecondPasswordResult(int errorCode, String errorText) {
		this(errorCode, errorText, "");
	}
}
