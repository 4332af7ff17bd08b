/*
 * Builds a POST to /api/v1/finish that hands a stamp token back with finish_type set to normal,
 * attaches the ticket header from the store's static getTicket(), and passes NXPFinishResult to
 * setResultClass.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXPFinishResult;

import java.util.HashMap;
import java.util.Map;

/**
 * stamp 토큰을 보내며 finish 처리를 요청한다.
 */
public class NXPFinishRequest extends NXToyStoreRequest {

    public NXPFinishRequest(String stampToken) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/api/v1/finish");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("stamp_token", stampToken);
        // finish_type is always the literal normal, so callers cannot choose another finish type
        // through this constructor.
        parameter.put("finish_type", "normal");
        super.setMessageBody(parameter);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);

        super.setResultClass(NXPFinishResult.class);
    }
}
