/*
 * Requests the profile name for the session: onPreExec sets up a GET that carries the session's
 * access token as a bearer Authorization header, and makeResult parses the JSON reply as a
 * profile-name result.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import com.google.gson.Gson;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetProfileNameResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

public class NPNXNetGetProfileNameRequest extends NPNXNetRequest{
	
	public NPNXNetGetProfileNameRequest(Context context, NPNXNetSession session) {
		super(context,NPNXNetRequestType.getProfilename,session);
	}

	@Override
	public boolean onPreExec() {
		setHttpMethod(HttpMethod.GET);
		
		// The token is read when the request runs, not when it is built, so a token refreshed in
		// between is the one sent.
		addHeader("Authorization", "bearer "+nxNetSession.getAccessToken());
		
		return true;
	}
	
	@Override
	public NPNXNetResult makeResult(String data) {
		return new Gson().fromJson(data, NPNXNetGetProfileNameResult.class);
	}
}
