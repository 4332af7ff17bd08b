/*
 * Result type for the ShowCustomWeb request tag, carrying only a code, messages and an empty
 * ResultSet.
 */
package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXShowCustomWebResult extends NXToyResult {
	public class ResultSet extends NXClassInfo {
	}

	public ResultSet result = new ResultSet();

	public NXShowCustomWebResult() {
		// The no-argument form gives code 0 with empty message and original message, and the
		// two-argument form adds only an empty original message.
		this(0, "", "");
	}

	public NXShowCustomWebResult(int code, String message) {
		this(code, message, "");
	}

	public NXShowCustomWebResult(int code, String message, String originalMessage) {
		super(code, message, originalMessage, NXToyRequestTag.ShowCustomWeb.getValue());
	}
}
