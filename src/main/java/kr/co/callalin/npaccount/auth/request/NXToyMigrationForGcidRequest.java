/*
 * Builds a POST request to /sdk/migrationForGcid.nx that sends a migration token together with a
 * gcId, encrypts the body and decrypts the reply with the COMMON crypto type, and maps the
 * response onto NXToyMigrationForGcidResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationForGcidResult;

public class NXToyMigrationForGcidRequest extends NXToyBoltRequest {

	public NXToyMigrationForGcidRequest(String mgToken, String gcId) {
	    super.setMethod(NXToyRequestMethod.POST);
	    super.addPathToHttpURL("/sdk/migrationForGcid.nx");
	    this.encryptType = NXToyCryptoType.COMMON;
	    this.decryptType = NXToyCryptoType.COMMON;
	    super.setRequestHeader();

	    // Both arguments go into the body unchanged, and HashMap keeps a null token or gcId as a
	    // null entry rather than rejecting it.
	    HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("mgToken", mgToken);
        bodyArguments.put("gcId", gcId);

        super.setMessageBody(bodyArguments);
	    super.setResultClass(NXToyMigrationForGcidResult.class);
	}
}
