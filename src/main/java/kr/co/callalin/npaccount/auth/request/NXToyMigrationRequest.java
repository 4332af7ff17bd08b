/*
 * Builds a POST request to /sdk/migration.nx that carries only a migration token, uses the COMMON
 * crypto type in both directions, and maps the reply onto NXToyMigrationResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;

public class NXToyMigrationRequest extends NXToyBoltRequest {

	public NXToyMigrationRequest(String mgToken) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/migration.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

	    // The token is the only body field, so a null or empty value is passed through as is.
	    HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("mgToken", mgToken);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyMigrationResult.class);
	}
}
