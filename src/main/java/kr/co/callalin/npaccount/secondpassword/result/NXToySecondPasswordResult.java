/*
 * Holds a generic second-password response with an auth status in ResultSet. Unlike the
 * call-specific result classes, the request tag is optional and chosen by the caller.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * 2nd비밀번호 결과 클래스
 *
 */
public class NXToySecondPasswordResult extends NXToyResult {

	public class ResultSet extends NXClassInfo {
		public int authStatus;
	}

	public ResultSet result;

	public NXToySecondPasswordResult(int errorCode, String errorText, String errorDetail) {
		// No request tag is passed here, so the tag is whatever the base three-argument
		// constructor sets.
		super(errorCode, errorText, errorDetail);
		result = new ResultSet();
	}

	public NXToySecondPasswordResult(int errorCode, String errorText, String errorDetail, int requestTag) {
		// Lets one class stand for different second-password calls by taking the tag from the
		// caller.
		super(errorCode, errorText, errorDetail, requestTag);
		result = new ResultSet();
	}

	public NXToySecondPasswordResult() {
		this(0, "", "");

	}

	public NXToySecondPasswordResult(int errorCode, String errorText) {
		this(errorCode, errorText, "");
	}

}
