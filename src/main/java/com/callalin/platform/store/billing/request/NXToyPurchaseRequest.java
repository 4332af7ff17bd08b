/*
 * Creates a POST to /sdk/v1/purchase that pairs a stamp id with the caller's purchase data string,
 * adds the ticket header, and sets NXToyPurchaseResult, which holds a stamp token and a stamp id,
 * as the result class.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;

import java.util.HashMap;
import java.util.Map;

/**
 * stamp 아이디와 구매 데이터를 넘기면서 purchase 처리를 요청한다.
 * purchase가 성공적으로 처리되면 stamp 토큰을 얻는다.
 */
public class NXToyPurchaseRequest extends NXToyStoreRequest {

    public NXToyPurchaseRequest(String stampId, String purchase_data) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/purchase");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("stamp_id", stampId);
        // purchase_data goes into the body as the raw string; only the issue request base64
        // encodes its fields before adding them.
        parameter.put("purchase_data", purchase_data);
        super.setMessageBody(parameter);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);

        super.setResultClass(NXToyPurchaseResult.class);
    }
}
