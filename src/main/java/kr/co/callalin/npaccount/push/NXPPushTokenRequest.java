/*
 * Builds a POST to /api/v2/token/register whose body names the user and service from the current
 * session, the device by the UUID kept in the common preferences, and the token as given; the
 * answer is a plain NXToyResult.
 */
package kr.co.callalin.npaccount.push;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device (uuid) and its push token with the push server, for the session's user
 * (npsn 0 before a login).
 */
class NXPPushTokenRequest extends NXToyPushRequest {

    NXPPushTokenRequest(String token) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/api/v2/token/register");

        // The session values are taken when the request is built, so a token registered before a
        // session change goes out under the earlier session.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        Map<String, Object> body = new HashMap<>();
        body.put("npsn", session.getNpsn());
        body.put("svcID", session.getServiceId());
        body.put("uuid", NXToyCommonPreferenceController.getInstance().getUUID());
        // The token is put as given, with no check; the HashMap also accepts a null value.
        body.put("token", token);
        super.setMessageBody(body);
        super.setResultClass(NXToyResult.class);
    }
}
