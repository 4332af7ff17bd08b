/*
 * Fetches the user id for the session with a GET authorized by a bearer header built from the
 * session's access token, and parses the JSON reply as a user-id result.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import com.google.gson.Gson;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetUserIdResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

public class NPNXNetGetUserIdRequest extends NPNXNetRequest {

	public NPNXNetGetUserIdRequest(Context context, NPNXNetSession session) {
		super(context,NPNXNetRequestType.getUserId,session);
	}

	@Override
	public boolean onPreExec() {
		
		setHttpMethod(HttpMethod.GET);
		addHeader("Authorization", "bearer "+nxNetSession.getAccessToken());
		
		return true;
	}
	
	@Override
	public void onPostExec(NPNXNetResult result) {
		// Adds nothing of its own; the base class forwards the result to the listener if one is
		// set.
		super.onPostExec(result);
		
	}
	
	@Override
	public NPNXNetResult makeResult(String data) {
		return new Gson().fromJson(data, NPNXNetGetUserIdResult.class);
	}

}
