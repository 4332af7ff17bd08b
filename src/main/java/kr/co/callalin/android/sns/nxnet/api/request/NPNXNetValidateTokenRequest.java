/*
 * Checks the session's access token with a GET that carries it as a bearer Authorization header;
 * the reply is parsed as a validate-token result and passed by the base class to the listener.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import com.google.gson.Gson;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetValidateTokenResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

public class NPNXNetValidateTokenRequest extends NPNXNetRequest {
	
	public NPNXNetValidateTokenRequest(Context context, NPNXNetSession session) {
		super(context,NPNXNetRequestType.validateToken,session);
	}

	@Override
	public boolean onPreExec() {
		
		setHttpMethod(HttpMethod.GET);
		addHeader("Authorization", "bearer "+nxNetSession.getAccessToken());

		return true;
	}
	
	@Override
	public NPNXNetResult makeResult(String data) {
		return new Gson().fromJson(data, NPNXNetValidateTokenResult.class);
	}
}
