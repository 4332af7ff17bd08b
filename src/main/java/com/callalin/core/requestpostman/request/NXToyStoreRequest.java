/*
 * Builds form-encoded requests for the store server. The constructor sets the configured store
 * base URL and adds Content-Type and timeZone headers. For methods other than GET, setMessageBody
 * turns the body map into URL-encoded key=value pairs. setMethod must be called before
 * setMessageBody, because the method is checked at that point.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NXToyStoreRequest extends NXToyRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/x-www-form-urlencoded";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String CHARSET_HEADER_FIELD_VALUE = "UTF-8";

    public static final String X_TOY_TICKET_HEADER_FIELD_NAME = "X-Toy-Ticket";

    public NXToyStoreRequest(){
        super();

        // http url 에 대한 base url 을 설정한다.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Store).getUrl());

        Map<String, String> headers = new ArrayMap<>();
        headers.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        headers.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());

        ToyLog.d("Set message header : " + headers.toString());
        super.putMessageHeader(headers);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // GET requests carry no body here; the arguments are ignored and the existing body stays.
        if (getMethod() == NXToyRequestMethod.GET) {
            return;
        }

        // A null map leaves the body untouched.
        if (bodyArguments != null) {
            ToyLog.d("BodyArguments : " + bodyArguments.toString());

            StringBuilder sb = new StringBuilder();
            byte[] data = null;
            try {
                // Example: {"a":"b c","x":"1"} gives "a=b+c&x=1&", with a trailing '&' and pairs
                // in the map's iteration order.
                for( Map.Entry<String, Object> entry : bodyArguments.entrySet() ) {
                    sb.append( URLEncoder.encode( entry.getKey(),   CHARSET_HEADER_FIELD_VALUE ) );
                    sb.append( '=' );
                    // Each value is cast to String, so a non-String value throws an uncaught
                    // ClassCastException.
                    sb.append( URLEncoder.encode( (String) entry.getValue(), CHARSET_HEADER_FIELD_VALUE ) );
                    sb.append( '&' );
                }

                // getBytes uses the platform default charset, but URL-encoded text is ASCII, so
                // the bytes do not depend on it.
                data = sb.toString().getBytes();
            } catch( UnsupportedEncodingException e) {
                // the body stays null when encoding fails
            }

            super.setMessageBody(data);
        }
    }

}
