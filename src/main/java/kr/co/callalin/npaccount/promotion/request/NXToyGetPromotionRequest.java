/*
 * Builds a POST to /sdk/getPromotion.nx whose body holds only the placement id; the answer is
 * parsed into NXToyPromotionResult.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.promotion.result.NXToyPromotionResult;

/**
 * Gets the promotion running at a placement of the game.
 * Sent before a login too, so the common key encrypts it.
 */
public class NXToyGetPromotionRequest extends NXToyBoltRequest {

	public NXToyGetPromotionRequest(String placementId) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getPromotion.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The id is put as given, without any check; the answer's placementId field carries the id
        // back.
        bodyArguments.put("placementId", placementId);
        super.setMessageBody(bodyArguments);
	    // The answer's title and url are parsed into the result's ResultSet.
	    super.setResultClass(NXToyPromotionResult.class);
	}
}
