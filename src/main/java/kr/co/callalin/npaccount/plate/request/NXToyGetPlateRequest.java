/*
 * Builds a POST to the plate path with the common crypto type in both directions, a body made of
 * the group and the game's parameters, and NXToyGameInfoResult as the class to parse into.
 */
package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;

/**
 * Gets the game information plate of a plate group, with the game's parameters for it.
 * Sent before a login too, so the common key encrypts it.
 */
public class NXToyGetPlateRequest extends NXToyBoltRequest {

	public NXToyGetPlateRequest(int group, Map<String, Object> params) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/getPlate.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("group", group);
        // params goes in as given, so a null map is stored as a null value.
        bodyArguments.put("params", params);
        super.setMessageBody(bodyArguments);
	    // NXToyPlateManager casts successful results to this class.
	    super.setResultClass(NXToyGameInfoResult.class);
	}
}
