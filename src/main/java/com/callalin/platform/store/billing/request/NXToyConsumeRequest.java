/*
 * Sets up a POST to /sdk/v1/consume that names one stamp id and a consume type, carries the ticket
 * header, and passes NXToyConsumeResult to setResultClass; that class holds a stamp token and a
 * list of product ids.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyConsumeResult;

import java.util.HashMap;
import java.util.Map;

/**
 * stamp 아이디를 넘기면서 consume 처리를 요청한다.
 */
public class NXToyConsumeRequest extends NXToyStoreRequest {

    public NXToyConsumeRequest(String stampId, String consumeType) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/consume");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("stamp_id", stampId);
        // consumeType is passed through unchanged, unlike finish_type in the finish request, which
        // is fixed.
        parameter.put("consume_type", consumeType);
        super.setMessageBody(parameter);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);

        super.setResultClass(NXToyConsumeResult.class);
    }
}
