/*
 * Makes a POST to /sdk/v1/restore with the user id, the current market type and user_type fixed to
 * toy, adds the ticket header, and sets NXToyRestoreResult, which lists RestoreStamp entries, as
 * the result class.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 사용자 아이디로 restore 처리를 요청하면
 * 복구할 stamp 목록을 받는다.
 */
public class NXToyRestoreRequest extends NXToyStoreRequest {

    public NXToyRestoreRequest(String userId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/restore");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("user_id", userId);
        // user_id, market_type and user_type use the same keys, and the same fixed toy value, as
        // the body of the issue request.
        parameter.put("market_type", NexonStore.getMarketType());
        parameter.put("user_type", "toy");
        super.setMessageBody(parameter);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);
        super.setResultClass(NXToyRestoreResult.class);
    }
}
