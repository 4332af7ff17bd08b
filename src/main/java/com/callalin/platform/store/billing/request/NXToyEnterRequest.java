/*
 * Builds a GET to /sdk/v1/enter with the market type and client id as query parameters, and sets
 * NXToyEnterResult, which holds market type, client id and public key data, as the result class.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyEnterResult;

import java.util.Map;

/**
 * 마켓 타입과 클라이언트 아이디로 토이 서버에 enter 정보를 요청한다.
 */
public class NXToyEnterRequest extends NXToyStoreRequest {

    public NXToyEnterRequest(String clientId) {
        super.setMethod(NXToyRequestMethod.GET);
        // This GET sets no message body, so both values go into the path, and the market type is
        // read when the request is constructed.
        super.addPathToHttpURL(
                "/sdk/v1/enter?market_type=" + NexonStore.getMarketType() + "&client_id=" + clientId);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);

        super.setResultClass(NXToyEnterResult.class);
    }
}
