/*
 * Configures a POST to /sdk/v1/cancel whose body carries the stamp id with a caller-chosen cancel
 * type and free-text description, adds the ticket header, and sets NXToyCancelResult as the result
 * class.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyCancelResult;

import java.util.HashMap;
import java.util.Map;

/**
 * stamp 아이디로 cancel 처리를 요청한다.
 */
public class NXToyCancelRequest extends NXToyStoreRequest {

    public NXToyCancelRequest(String stampId, String cancelType, String description) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/cancel");

        // HashMap accepts null values, so a null argument is stored under its key here rather than
        // rejected.
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("stamp_id", stampId);
        parameter.put("cancel_type", cancelType);
        parameter.put("description", description);
        super.setMessageBody(parameter);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);

        super.setResultClass(NXToyCancelResult.class);
    }
}
