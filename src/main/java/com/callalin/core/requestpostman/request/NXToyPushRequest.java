/*
 * Builds JSON requests for the push server. The constructor sets the configured push base URL and
 * adds Content-Type and timeZone headers. setMessageBody serialises the body map to JSON bytes.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

public class NXToyPushRequest extends NXToyRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";

    public NXToyPushRequest(){
        super();

        // http url 에 대한 base url 을 설정한다.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push).getUrl());

        Map<String, String> headers = new ArrayMap<>();
        headers.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        // The time-zone offset is captured when the request is constructed, not when it is sent.
        headers.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        super.putMessageHeader(headers);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        String jsonStringRequestParameters = NXJsonUtil.toJsonString(bodyArguments);
        // Bytes use the platform default charset, and no encryption is applied, unlike the Bolt
        // request.
        super.setMessageBody(jsonStringRequestParameters.getBytes());
    }
}
