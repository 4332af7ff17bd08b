/*
 * Carries a web-request result: the code, message and error fields kept by the NXToyResult base,
 * plus a nested result object that holds a url string.
 */
package kr.co.callalin.npaccount.web.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPToyWebResult extends NXToyResult{
	public NXPToyWebResult(int iResultCode, String aMessage, String aErrorCode, int aErrorType) {
		super(iResultCode, aMessage, aErrorCode, aErrorType);
	}
	/**
	 * Goes through the three-argument constructor, so the defaults are result code 0, an empty
	 * message and error code, and error type 0.
	 */
	public 	NXPToyWebResult(){this(0, "", "");}
	public 	NXPToyWebResult(int iResultCode, String aMessage) {this(iResultCode,aMessage,"",0);}
	public 	NXPToyWebResult(int iResultCode, String aMessage, String aErrorCode) {this(iResultCode,aMessage,aErrorCode,0);}

	public ResultSet 				result = new ResultSet();

	public class ResultSet extends NXClassInfo {
		public String 				url;
	}
}
