/*
 * Builds JSON log entries and posts them with Volley to a collector endpoint. addLog filters by
 * level and buffer size, then hands the work to a single-thread scheduled executor. There the
 * feature map is masked for personal data, metadata is added (time, level, caller, instance,
 * device ids, session), and the JSON is wrapped in a POST request kept in logBuffer. Entries above
 * DEBUG go to the head of the buffer and are sent at once; the rest wait for a task that scans the
 * buffer every 60 seconds. A success response removes the entry through the executor, while an
 * error clears its sent flag so a later scan resends it.
 */
package com.callalin.core.toylog.logger;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.model.NXToyLog;
import com.callalin.core.toylog.model.NXToyLogRequest;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NXToyPlexLogger extends NXToyLogger
{
    /**
     * Once the buffer holds more than this many entries, new entries below INFO are dropped.
     * Entries at INFO or above are not limited by this check.
     */
    private final int MAXIMUM_LOG_BUFFER_SIZE = 1000;
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private final LinkedList<NXToyLogRequest> logBuffer = new LinkedList<NXToyLogRequest>();
    /**
     * Tags every entry from this logger instance. The value is the current millis times 10000 plus
     * a random 0 to 9998, so 1000 ms with a draw of 42 gives 10000042.
     */
    private final String instanceID = System.currentTimeMillis() * 10000 + new Random(System.currentTimeMillis()).nextInt(9999) + "";
    /**
     * A private queue with no cache, started at the end of the constructor. sendLogToServer is the
     * only place that adds requests to it.
     */
    private final RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
    private final int SCHEDULED_LOGGING_SECOND = 60;
    private final int TIME_OUT_MILLISECOND = 10 * 1000;
    private final int RETRY_COUNT = 0;
    private final float backoffMultiplier = 0.0f;
    private final int MAXIMUM_SEND_LOG_COUNT = 200;
    private final String PLEX_SERVER_URL = "https://collector.example";
    /**
     * When false, the scan stops at the first unsent entry below INFO, so such entries stay
     * buffered instead of being sent.
     */
    private boolean sendToServer = false;

    public NXToyPlexLogger()
    {
        // The first run comes after 60 seconds, then 60 seconds after each run finishes. Runs
        // share the executor thread with addLog's tasks and the success-removal tasks, so those
        // buffer changes never interleave with this iteration.
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable()
        {
            @Override
            public void run()
            {
                int logCount = 0;
                for (final NXToyLogRequest currentLog : logBuffer)
                {
                    // Checked before each send, so counts 0 through 200 pass and one run sends at
                    // most 201 entries.
                    if (logCount > MAXIMUM_SEND_LOG_COUNT)
                    {
                        break;
                    }
                    // Entries already in flight are skipped and do not count toward the limit.
                    if (currentLog.isSentLog())
                    {
                        continue;
                    }
                    if (currentLog.getToyLog().getLogLevel().getValue() >= NXToyLogLevel.INFO.getValue())
                    {
                        logCount++;
                        sendLogToServer(currentLog);
                    }
                    else
                    {
                        // With sending disabled, the scan ends here, and unsent entries behind
                        // this one, of any level, wait for a later run.
                        if (!sendToServer)
                        {
                            break;
                        }
                        logCount++;
                        sendLogToServer(currentLog);
                    }
                }
            }
        }, SCHEDULED_LOGGING_SECOND, SCHEDULED_LOGGING_SECOND, TimeUnit.SECONDS);
        requestQueue.start();
    }

    @Override
    public void addLog(final NXToyLogLevel logLevel, final String integrationTestCode, final String message, final Map featureMap, final NXToyStackTraceInfo stackTraceInfo)
    {
        // Levels below DEBUG are never collected.
        if (logLevel.getValue() < NXToyLogLevel.DEBUG.getValue())
        {
            return;
        }
        if (logLevel.getValue() < NXToyLogLevel.INFO.getValue() && logBuffer.size() > MAXIMUM_LOG_BUFFER_SIZE)
        {
            return;
        }
        scheduledExecutorService.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // The feature map is masked recursively and copied. Its keys come first, and the
                // fixed keys put below overwrite any feature key with the same name.
                Map<String, Object> log = new LinkedHashMap<>(((Map<String, Object>)maskPersonalDataInObject(featureMap)));
                log.put("message", NXStringUtil.isNotNull(message) ? message : "");
                // A new formatter is built for each task, and the timestamp is written in UTC with
                // milliseconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                log.put("createDate", format.format(Calendar.getInstance().getTime()));
                log.put("logLevel", logLevel.toString());
                // log_type groups ERROR, then INFO with DEBUG, then DEVELOP with VERBOSE. Any
                // other level gets no log_type.
                switch (logLevel)
                {
                    case ERROR:
                        log.put("log_type", "toy.sdk.aos-error");
                        break;
                    case INFO:
                    case DEBUG:
                        log.put("log_type", "toy.sdk.aos-debug");
                        break;
                    case DEVELOP:
                    case VERBOSE:
                        log.put("log_type", "toy.sdk.aos-verbose");
                        break;
                    default:
                        break;
                }
                log.put("className", stackTraceInfo.getClassName());
                log.put("methodName", stackTraceInfo.getMethodName());
                log.put("lineNumber", stackTraceInfo.getLineNumber());
                log.put("instanceID", instanceID);
                NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
                SharedPreferences preferences = controller.getPreference();
                // Device ids are empty strings until the preference store is available.
                log.put("uuid", preferences == null ? "" : controller.getUUID());
                log.put("uuid2", preferences == null ? "" : controller.getUUID2());
                if (NXStringUtil.isNotNull(integrationTestCode))
                {
                    log.put("integrationTestCode", integrationTestCode);
                }

                NXToySession session = NXToySessionManager.getInstance().getSession();
                // Without a session, serviceID is empty and npsn is "0".
                log.put("serviceID", session == null ? "" : session.getServiceId());
                log.put("npsn", session == null ? "0" : session.getNpsn() + "");

                final String jsonLog = NXJsonUtil.toJsonString(log);
                NXToyLog toyLog = new NXToyLog(logLevel, jsonLog);
                final NXToyLogRequest toyLogRequest = new NXToyLogRequest();
                Response.ErrorListener errorListener = new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Clearing the flag makes the entry eligible again at the next scheduled
                        // scan.
                        toyLogRequest.setSentLog(false);
                    }
                };

                Response.Listener<byte[]> responseListener = new Response.Listener<byte[]>()
                {
                    @Override
                    public void onResponse(byte[] response)
                    {
                        // Removal is posted to the executor so it runs on the same thread as the
                        // scan and the inserts, not during an iteration.
                        scheduledExecutorService.submit(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                logBuffer.remove(toyLogRequest);
                            }
                        });
                    }
                };

                NXToyByteArrayRequest byteArrayRequest = new NXToyByteArrayRequest(Request.Method.POST, PLEX_SERVER_URL, responseListener, errorListener)
                {
                    @Override
                    public byte[] getBody()
                    {
                        return jsonLog.getBytes();
                    }

                    @Override
                    public Priority getPriority()
                    {
                        // Entries above DEBUG jump ahead of normal-priority requests in the Volley
                        // queue.
                        return logLevel.getValue() > NXToyLogLevel.DEBUG.getValue() ? Priority.IMMEDIATE : Priority.NORMAL;
                    }

                    @Override
                    public String getBodyContentType()
                    {
                        return "application/json";
                    }
                };
                // A 10 second timeout, zero retries and zero backoff make each send a single
                // attempt. A failed entry is retried only by a later scan.
                byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECOND, RETRY_COUNT, backoffMultiplier));
                byteArrayRequest.setShouldCache(false);
                toyLogRequest.setVolleyByteArrayRequest(byteArrayRequest);
                toyLogRequest.setToyLog(toyLog);
                // Entries above DEBUG are put at the head of the buffer and sent right away.
                // Others wait at the tail for the scan.
                if (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue())
                {
                    logBuffer.offerFirst(toyLogRequest);
                    sendLogToServer(toyLogRequest);
                }
                else
                {
                    logBuffer.add(toyLogRequest);
                }
            }
        });
    }

    public void setSendToServer(boolean sendToServer)
    {
        this.sendToServer = sendToServer;
    }

    /**
     * Marks the entry as sent before queuing it, so the scan skips it until a response removes it
     * or an error clears the flag. Entries without a request are ignored.
     */
    private void sendLogToServer(NXToyLogRequest currentLog)
    {
        if (currentLog == null || currentLog.getVolleyByteArrayRequest() == null)
        {
            return;
        }
        currentLog.setSentLog(true);
        requestQueue.add(currentLog.getVolleyByteArrayRequest());
    }

    /**
     * Returns a masked version of the data. Strings containing an email are masked, and map values
     * under the listed password, token and phone keys become "hidden". Maps, lists, Bundles and
     * NXClassInfo objects are converted and masked recursively. Null and boxed primitives come
     * back as they are, and anything else becomes its toString().
     */
    @SuppressWarnings("unchecked")
    private Object maskPersonalDataInObject(Object sourceData)
    {
        Object resultData = sourceData;
        if (sourceData == null)
        {
            return resultData;
        }
        else if (sourceData.getClass().isPrimitive())
        {
            return resultData;
        }

        if (sourceData instanceof Byte ||
                sourceData instanceof Short ||
                sourceData instanceof Integer ||
                sourceData instanceof Long ||
                sourceData instanceof Float ||
                sourceData instanceof Double ||
                sourceData instanceof Character ||
                sourceData instanceof Boolean ||
                sourceData instanceof Void)
        {
            return resultData;
        }
        else if (sourceData instanceof String)
        {
            String source = (String) sourceData;
            if (NXStringUtil.containsEmail(source))
            {
                resultData = NXStringUtil.getMaskedEmail(source);
            }
        }
        else if (resultData instanceof NXClassInfo)
        {
            // NXClassInfo is turned into a map and then masked as a map.
            Map<String, Object> logData = new LinkedHashMap<>(((NXClassInfo) sourceData).toMap());
            resultData = maskPersonalDataInObject(logData);
        }
        else if (sourceData instanceof Bundle)
        {
            Bundle intentExtras = (Bundle) sourceData;
            Map<String, Object> logData = new LinkedHashMap<>();
            // Bundle values are copied with nulls stored as "null", and the result goes through
            // the map branch.
            for (String key : intentExtras.keySet())
            {
                Object value = intentExtras.get(key);
                if (value == null)
                {
                    logData.put(key, "null");
                }
                else
                {
                    logData.put(key, value);
                }
            }
            resultData = maskPersonalDataInObject(logData);
        }
        else if (resultData instanceof List)
        {
            List<Object> data = (List<Object>) sourceData;
            List<Object> logData = new ArrayList<Object>();
            for (Object value : data)
            {
                logData.add(maskPersonalDataInObject(value));
            }
            resultData = logData;
        }
        else if (resultData instanceof Map)
        {
            // Keys are matched ignoring case, so "Password" or "TOKEN" are hidden too. Keys that
            // are not Strings are never hidden.
            String[] illegalKey = {"pw", "password", "pass_word", "passwd", "token", "thirdPartyToken", "accessToken", "key_accessToken", "nptoken", "access_Token", "PhoneNumber", "Phone_Number"};
            Map<Object, Object> data = (Map<Object, Object>) sourceData;
            Map<Object, Object> logData = new LinkedHashMap<>();
            for (Object key : data.keySet())
            {
                boolean existIllegalKey = false;
                if (key instanceof String)
                {
                    for (String token : illegalKey)
                    {
                        if (((String) key).equalsIgnoreCase(token))
                        {
                            logData.put(key, "hidden");
                            existIllegalKey = true;
                            break;
                        }
                    }
                    if (existIllegalKey)
                    {
                        continue;
                    }
                }
                Object value = data.get(key);
                Object logValue = maskPersonalDataInObject(value);
                // Null values, including nulls returned from recursion, are stored as the text
                // "null".
                if (logValue == null)
                {
                    logData.put(key, "null");
                }
                else
                {
                    logData.put(key, logValue);
                }
            }
            resultData = logData;
        }
        else
        {
            // Falling back to toString() means results only ever hold maps, lists, strings, boxed
            // values or null for the JSON writer.
            resultData = sourceData.toString();
        }
        return resultData;
    }
}
