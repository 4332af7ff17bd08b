/*
 * Assembles a POST to /sdk/v1/issue. User, product, client and issue type go into the body as
 * plain strings. The three JSON arguments are turned to text and base64 encoded first. Market type
 * comes from the store's static getMarketType(), and user_type is fixed. NXToyIssueResult, which
 * holds a stamp id, an encoded user id and a payload, is set as the result class.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.internal.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 사용자 정보와 상품 정보, base64로 인코딩한 게임 메타와 페이로드를 보내며 issue 처리를 요청한다.
 */
public class NXToyIssueRequest extends NXToyStoreRequest {

    public NXToyIssueRequest(String userId, String productId, String clientId, JSONObject game_meta,
        JSONObject service_payload, JSONObject stamp_payload, String issueType) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/issue");

        // game_meta, service_payload and stamp_payload must be non-null because toString() is
        // called on each; an empty JSONObject gives the text {}, which is still encoded.
        String base64EncGameMeta = Utility.base64EncodeStr(game_meta.toString());
        String base64EncServicePayload = Utility.base64EncodeStr(service_payload.toString());
        String base64EncStampPayload = Utility.base64EncodeStr(stamp_payload.toString());

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("user_id", userId);
        // user_type is always the literal toy, the same value the restore request sends.
        parameter.put("user_type", "toy");
        parameter.put("market_type", NexonStore.getMarketType());
        parameter.put("product_id", productId);
        parameter.put("client_id", clientId);
        parameter.put("issue_type", issueType);
        parameter.put("game_meta", base64EncGameMeta);
        parameter.put("service_payload", base64EncServicePayload);
        parameter.put("stamp_payload", base64EncStampPayload);
        super.setMessageBody(parameter);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headers);

        super.setResultClass(NXToyIssueResult.class);
    }
}
