/*
 * Ends the session by posting its access token as the "token" form parameter, then parses the
 * reply as a logout result for the base class to deliver.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import com.google.gson.Gson;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetLogoutResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

public class NPNXNetLogoutRequest extends NPNXNetRequest {
	
	public NPNXNetLogoutRequest(Context context, NPNXNetSession session) {
		super(context,NPNXNetRequestType.logout,session);
	}

	@Override
	public boolean onPreExec() {
		setHttpMethod(HttpMethod.POST);
		// The token goes in the form body here, not in an Authorization header as in the GET
		// requests of this package.
		addParam("token", nxNetSession.getAccessToken());
		
		return true;
	}
	
	@Override
	public NPNXNetResult makeResult(String data) {
		// Parses the reply with the logout result type.
		return new Gson().fromJson(data, NPNXNetLogoutResult.class);
	}
}
