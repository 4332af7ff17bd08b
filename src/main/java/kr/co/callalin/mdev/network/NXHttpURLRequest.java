/*
 * Runs one HTTP request on the caller's thread and reports it through NXHttpURLRequestDelegate.
 * The constructor fixes method, URL and delegate, and setHeader and addParameter must come before
 * exec. exec encodes the parameters, chooses query or body, sends, and reads the body while
 * reporting each chunk. It then calls onComplete or onError and disconnects. Nothing clears the
 * maps, so a second exec sends the same request again.
 */
package kr.co.callalin.mdev.network;

import com.callalin.core.toylog.ToyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One blocking HTTP call over HttpURLConnection. Parameters go in the query of a GET and as a
 * form body otherwise. exec() reports to the delegate on the calling thread.
 */
public class NXHttpURLRequest {
    private static final int TIMEOUT_MILLIS = 15000;

    private final String method;
    private final NXHttpURLRequestDelegate delegate;
    private final String url;
    private final int requestCode;
    /**
     * Insertion-ordered, so headers and parameters go out in the order added; a repeated key
     * replaces its value in place.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public NXHttpURLRequest(String method, NXHttpURLRequestDelegate delegate, String url, int requestCode) {
        this.method = method;
        this.delegate = delegate;
        this.url = url;
        this.requestCode = requestCode;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void exec() {
        HttpURLConnection connection = null;
        try {
            String query = encodeParameters();
            // Only a non-GET request with parameters sends a body; a POST without parameters sends
            // none.
            boolean hasBody = !"GET".equals(method) && query.length() > 0;
            // Example: url /p?x=1 with parameter a=b becomes /p?x=1&a=b, while url /p becomes
            // /p?a=b.
            String target = !hasBody && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
            ToyLog.d("NXHttpURLRequest(" + requestCode + ") " + method + " " + target);

            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            // 15 s for connecting and 15 s for each read, counted separately.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (hasBody) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }

            NXHttpURLRequestResult result = new NXHttpURLRequestResult();
            // Any status counts as completion; a status of 400 or more reads the error stream
            // instead of the input stream.
            result.httpStatus = connection.getResponseCode();
            InputStream in = result.httpStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
            result.bytes = read(in, connection.getContentLength());
            // A throw from the delegate's own onComplete or onDataReceive is also caught below and
            // reported to onError.
            delegate.onComplete(result);
        } catch (Exception e) {
            // The delegate tells failures apart by the exception's class name in the message.
            delegate.onError(new Exception(e.toString(), e));
        } finally {
            if (connection != null) {
                // Runs after success and failure alike.
                connection.disconnect();
            }
        }
    }

    private String encodeParameters() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Example: key "a b" with value "x&y" encodes to a+b=x%26y, and a null value is sent
            // as empty, as in a=.
            query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue() == null ? "" : parameter.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private byte[] read(InputStream in, int amounts) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getErrorStream can be null when there is no body; the result is then an empty array, not
        // null.
        if (in == null) {
            return body.toByteArray();
        }
        byte[] buffer = new byte[4096];
        int size;
        while ((size = in.read(buffer)) != -1) {
            body.write(buffer, 0, size);
            // The same buffer is refilled on each pass, so the delegate must copy the first size
            // bytes before returning. amounts is the Content-Length, or -1 when it is unknown.
            delegate.onDataReceive(buffer, size, amounts);
        }
        in.close();
        return body.toByteArray();
    }
}
