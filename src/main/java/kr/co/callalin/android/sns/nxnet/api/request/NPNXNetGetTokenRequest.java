/*
 * Exchanges a ticket for tokens. The caller sets the info object with setNxNetInfo, onPreExec
 * posts its ticket, product id and secret key as form parameters, and makeResult parses the JSON
 * reply as a token result.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import com.google.gson.Gson;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetTokenResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

public class NPNXNetGetTokenRequest extends NPNXNetRequest {
	
	/**
	 * Must be set through setNxNetInfo before exec, because onPreExec reads all three posted
	 * values from it.
	 */
	private NPNXNetInfo nxNetInfo; 
	
	public NPNXNetGetTokenRequest(Context context, NPNXNetSession session) {
		super(context,NPNXNetRequestType.getToken,session);
	}

	@Override
	public boolean onPreExec() {
		
		setHttpMethod(HttpMethod.POST);
		addParam("ticket", nxNetInfo.getTicket());
		addParam("product_id", nxNetInfo.getProductId());
		addParam("secret_key", nxNetInfo.getSecretKey());
		
		return true;
	}
	
	@Override
	public void onPostExec(NPNXNetResult result) {
		// Adds nothing here; the base class hands the result to the listener when one is set.
		super.onPostExec(result);
	}

	public void setNxNetInfo(NPNXNetInfo nxNetInfo) {
		this.nxNetInfo = nxNetInfo;
	}
	
	@Override
	public NPNXNetResult makeResult(String data) {
		return new Gson().fromJson(data, NPNXNetGetTokenResult.class);
	}
}
