/*
 * Obtains new tokens with a POST using the refresh_token grant. It sends the session's refresh
 * token along with the product id and secret key from the info object, and parses the JSON reply
 * as a refresh result.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import com.google.gson.Gson;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetRefreshTokenResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

public class NPNXNetRefreshTokenRequest extends NPNXNetRequest {
	
	/**
	 * Must be set through setNxNetInfo before exec, because onPreExec reads the product id and
	 * secret key from it.
	 */
	private NPNXNetInfo nxNetInfo;
	
	public NPNXNetRefreshTokenRequest(Context context, NPNXNetSession session) {
		super(context,NPNXNetRequestType.refreshToken,session);
	}
	
	@Override
	public boolean onPreExec() {

		setHttpMethod(HttpMethod.POST);
		addParam("grant_type", "refresh_token");
		addParam("refresh_token", nxNetSession.getRefreshToken());
		addParam("product_id", nxNetInfo.getProductId());
		addParam("secret_key", nxNetInfo.getSecretKey());
		
		return true;
	}
	
	@Override
	public void onPostExec(NPNXNetResult result) {
		super.onPostExec(result);
	}
	
	@Override
	public NPNXNetResult makeResult(String data) {
		return new Gson().fromJson(data, NPNXNetRefreshTokenResult.class);
	}

	public void setNxNetInfo(NPNXNetInfo nxNetInfo) {
		this.nxNetInfo = nxNetInfo;
	}

}
