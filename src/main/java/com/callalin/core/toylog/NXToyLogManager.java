/*
 * Sends each log call to a set of logger objects held by one process-wide instance. Loggers are
 * keyed by their class in a concurrent map, so each type has at most one instance. The plex logger
 * is registered when the instance is built, and the logcat logger is added later by
 * setupLogcatLogger. log turns the alternating key and value arguments into an ordered map of
 * strings, reads the calling class, method and line from the current stack, and hands the same map
 * and stack info to every registered logger.
 */
package com.callalin.core.toylog;

import android.content.pm.PackageManager;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.logger.NXToyLogcatLogger;
import com.callalin.core.toylog.logger.NXToyLogger;
import com.callalin.core.toylog.logger.NXToyPlexLogger;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.util.NXPackageUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class NXToyLogManager {

    /**
     * A concurrent map lets log iterate while setupLogcatLogger adds an entry on another thread,
     * without a ConcurrentModificationException.
     */
    private final Map<Class<? extends NXToyLogger>, NXToyLogger> loggers = new ConcurrentHashMap<>();

    /**
     * plexLogger는 기본값으로 생성자에 생성합니다.
     */
    private NXToyLogManager() {
        loggers.put(NXToyPlexLogger.class, new NXToyPlexLogger());
    }

    /**
     * integrationTestcode must not be null, because getName is called on it before any logger
     * runs.
     */
    public void log(NXToyLogLevel logLevel, NXToyIntegrationTestCode integrationTestcode, String message, Object... columnNameAndData) {

        if (loggers.size() == 0) {
            return;
        }

        String ittCode = integrationTestcode.getName();

        Map<Object, Object> columnsMap = parseVarargs(columnNameAndData);
        NXToyStackTraceInfo stackTraceInfo = extractStackTrace();

        Iterator<Class<? extends NXToyLogger>> iter = loggers.keySet().iterator();
        while (iter.hasNext()) {
            NXToyLogger logger = loggers.get(iter.next());
            if (logger != null) {
                logger.addLog(logLevel, ittCode, message, columnsMap, stackTraceInfo);
            }
        }
    }

    public void setSendToServer(boolean sendToServer) {
        NXToyPlexLogger logger = (NXToyPlexLogger)loggers.get(NXToyPlexLogger.class);
        if (logger != null)
            logger.setSendToServer(sendToServer);
    }

    /**
     * logcat logger는 ToyController 가 해당 디바이스에 설치되어있을 때 등록됩니다.
     */
    public void setupLogcatLogger(PackageManager packageManager) {
        // Registers at most one logcat logger; when one already exists, && skips the installed-app
        // lookup.
        if (loggers.get(NXToyLogcatLogger.class) == null && NXPackageUtil.isToyControllerAppInstalled(packageManager)) {
            loggers.put(NXToyLogcatLogger.class, new NXToyLogcatLogger());
        }
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values and turns both into
     * strings. Null keys are skipped, and a repeated key keeps its first position but takes the
     * later value. Example: ("id", 42, "tag") has odd length 3, is padded to 4 and gives {id=42,
     * tag=null value}.
     */
    private Map<Object, Object> parseVarargs(Object... columnNameAndData) {

        Map<Object, Object> dataMap;

        // A null first element discards every pair, so (null, "a", "b") also gives an empty map.
        if (columnNameAndData == null || (columnNameAndData!= null && columnNameAndData.length == 0)
                || (columnNameAndData!= null && columnNameAndData.length > 0 && columnNameAndData[0] == null)
        ) {
            dataMap = new LinkedHashMap<Object, Object>();

        } else {
            Object[] keyValue = columnNameAndData;

            if (columnNameAndData.length%2 != 0) {
                Object[] newOne = new Object[columnNameAndData.length+1];
                System.arraycopy(columnNameAndData, 0, newOne, 0, columnNameAndData.length);
                newOne[columnNameAndData.length] = null;
                keyValue = newOne;
            }

            dataMap = new LinkedHashMap<Object, Object>();
            for (int i = 0; i < keyValue.length; i += 2) {
                Object key = keyValue[i];
                if (key != null) {
                    String keyString = (key instanceof String)? (String)key : key.toString();
                    String valueString = (keyValue[i+1] == null)? "null value" : keyValue[i + 1].toString();
                    dataMap.put(keyString, valueString);
                }
            }
        }

        return dataMap;
    }

    private NXToyStackTraceInfo extractStackTrace() {

        // The fixed depth counts the frames from the logging call site through log and this
        // method, so adding or removing a method between them shifts which frame is reported. When
        // frame 5 lies in ToyLog, the call came through its wrappers, so the next frame out (their
        // caller) is used.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[5];

        if (stackTraceElement.getClassName().equals(ToyLog.class.getName())) {
            stackTraceElement = Thread.currentThread().getStackTrace()[6];
        }

        int lineNumber = stackTraceElement.getLineNumber();
        String classNameWithPackage = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        int lastDotIndex = classNameWithPackage.lastIndexOf(".");
        // When there is no dot the index is -1 and the whole name is kept; "a.b.Foo" gives "Foo",
        // and nested classes keep their $ suffix.
        String className = classNameWithPackage.substring(lastDotIndex + 1);

        return new NXToyStackTraceInfo(className, methodName, "" + lineNumber);
    }

    public static NXToyLogManager getInstance() {
        return Singleton.instance;
    }

    /**
     * The holder builds the instance on the first getInstance call, and class initialization runs
     * once, so concurrent first calls share one instance.
     */
    private static class Singleton {
        private static final NXToyLogManager instance = new NXToyLogManager();
    }

    public boolean isEnabledLogcatLogger() {
        return loggers.containsKey(NXToyLogcatLogger.class);
    }

}
