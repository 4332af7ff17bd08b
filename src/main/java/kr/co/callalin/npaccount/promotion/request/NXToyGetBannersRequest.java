/*
 * Builds a POST to /sdk/getBanners.nx whose body holds only the group code; the answer is parsed
 * into NXToyBannersResult.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.promotion.result.NXToyBannersResult;

/**
 * Gets the promotion banners of a banner group.
 * Sent before a login too, so the common key encrypts it.
 */
public class NXToyGetBannersRequest extends NXToyBoltRequest {

	public NXToyGetBannersRequest(int groupCode) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getBanners.nx");
	    // Both the request and its answer use the common crypto type, and both are set before
	    // setRequestHeader is called.
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("groupCode", groupCode);
        super.setMessageBody(bodyArguments);
	    // The postman parses the answer into NXToyBannersResult, whose banners list starts out
	    // empty.
	    super.setResultClass(NXToyBannersResult.class);
	}
}
