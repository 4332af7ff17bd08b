/*
 * A push server request whose kind depends on whether policies is null. A null value reads through
 * /api/v2/policy/get and parses into NXToyGetPushPolicyResult. A non-null value writes through
 * /api/v2/policy/set and parses into a plain NXToyResult. The npsn and service id come from the
 * current session when the request is built.
 */
package kr.co.callalin.npaccount.push;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;

/**
 * Reads (policies null) or writes the push policies of the session's user on the push server.
 */
class NXPPushPolicyRequest extends NXToyPushRequest {

    NXPPushPolicyRequest(NXPPushPolicies policies) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL(policies == null ? "/api/v2/policy/get" : "/api/v2/policy/set");

        // The session is read in the constructor, so a request built before a session change still
        // names the earlier user.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        Map<String, Object> body = new HashMap<>();
        body.put("npsn", session.getNpsn());
        body.put("svcID", session.getServiceId());
        if (policies != null) {
            // The object is put into the body as is, and its two flags travel as the policies
            // entry; a read sends no policies entry at all.
            body.put("policies", policies);
        }
        super.setMessageBody(body);
        super.setResultClass(policies == null ? NXToyGetPushPolicyResult.class : NXToyResult.class);
    }
}
