/*
 * Writes log entries to Android logcat under one tag, using a background thread that the
 * constructor starts. addLog joins the optional integration test code, the message, the feature
 * map as pretty JSON and the stack trace info into one string, and queues it. The thread takes
 * entries in queue order, splits long text into chunks, and picks the logcat priority from each
 * entry's level.
 */
package com.callalin.core.toylog.logger;

import android.util.Log;

import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.model.NXToyLog;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NXToyLogcatLogger extends NXToyLogger
{
    private final int LOG_CHUNK_SIZE = 2048;
    private final BlockingQueue<NXToyLog> logBuffer = new LinkedBlockingQueue<>();
    private final String TOY_LOG_TAG = "[ToyLog]";
    private final String CONTINUE_DELIMITER = "!CONTINUE!";

    public NXToyLogcatLogger()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while(true)
                {
                    NXToyLog toyLog;
                    try
                    {
                        // take() blocks until an entry is queued. An interrupt ends the loop and
                        // the thread, so entries still queued are never printed.
                        toyLog = logBuffer.take();
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                    String log = toyLog.getLog();
                    int logLength = log.length();
                    String chunkLog;
                    // The log is cut into pieces of at most 2048 characters. A 5000-character log
                    // gives [0,2048), [2048,4096) and [4096,5000). An empty log prints nothing.
                    for (int i = 0; i < logLength; i += LOG_CHUNK_SIZE)
                    {
                        chunkLog = log.substring(i, Math.min(i + LOG_CHUNK_SIZE, logLength));
                        // Every chunk after the first starts with the marker, which flags it as a
                        // continuation of the previous logcat line.
                        if (i > 0)
                        {
                            chunkLog = CONTINUE_DELIMITER + chunkLog;
                        }
                        switch (toyLog.getLogLevel())
                        {
                            case INFO:
                                Log.i(TOY_LOG_TAG, chunkLog);
                                break;
                            case DEBUG:
                                Log.d(TOY_LOG_TAG, chunkLog);
                                break;
                            case ERROR:
                                Log.e(TOY_LOG_TAG, chunkLog);
                                break;
                            // DEVELOP shares debug priority with DEBUG, and any other level falls
                            // through to verbose.
                            case DEVELOP:
                                Log.d(TOY_LOG_TAG, chunkLog);
                                break;
                            default:
                                Log.v(TOY_LOG_TAG, chunkLog);
                                break;
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void addLog(final NXToyLogLevel logLevel, final String integrationTestCode, final String message, final Map featureMap, final NXToyStackTraceInfo stackTraceInfo)
    {
        if (NXStringUtil.isNull(message))
        {
            return;
        }
        // The prefix is "<code> " when a test code is given and a single space otherwise.
        // featureMap must be non-null; its JSON is appended only when it has entries.
        String log = NXStringUtil.isNull(integrationTestCode) ? " " : "<" + integrationTestCode + "> ";
        log += message + " ";
        if (featureMap.size() > 0)
        {
            log += NXJsonUtil.toPrettyPrintingJsonString(featureMap) + " ";
        }
        log += stackTraceInfo.toString();
        NXToyLog toyLog = new NXToyLog(logLevel, log);
        // Adding to this unbounded queue never blocks the caller; printing happens later on the
        // logger thread.
        logBuffer.add(toyLog);
    }
}
