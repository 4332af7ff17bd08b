/*
 * Holds the response of a second-password info query. The base result carries the error code and
 * texts tagged GetSecondPasswordInfo, while ResultSet holds the auth status, required and released
 * flags as ints, an email and terms.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

public class NXToyGetSecondPasswordInfoResult extends NXToyResult {

	public class ResultSet extends NXClassInfo {
		public int authStatus;
		public int isRequired;
		public int isReleased;
		public String email;
		public NXToyTerm terms;
	}


	public ResultSet result;

	public NXToyGetSecondPasswordInfoResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail, NXToyRequestTag.GetSecondPasswordInfo.getValue());
		// Each constructor ends up here, so result is never null right after construction.
		result = new ResultSet();
	}

	public NXToyGetSecondPasswordInfoResult() {
		this(0, "", "");
	}

	public NXToyGetSecondPasswordInfoResult(int errorCode, String errorText) {
		this(errorCode, errorText, "");
	}
}
