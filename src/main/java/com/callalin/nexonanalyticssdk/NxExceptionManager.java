/*
 * Turns exceptions into JSON records, stores them in the exception file and drains them later.
 * writeException builds a record with createExceptionMessage and appends it through
 * NxExceptionFileManager. readException reads all stored records and deletes the file when at
 * least one was read. Both hold the class-level monitor, so within this process a write cannot
 * interleave with the read-then-delete sequence.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxExceptionManager {

	public static final String EXCEPTION_ARRAY_KEY = "crashdumps";
	public static final String EXCEPTION_TIMESYNC_KEY = "exceptiontimesync";
	public static final String EXCEPTION_OCCURREDTIME_KEY = "occurredtime";
	public static final String EXCEPTION_MESSAGE_KEY = "exceptionmessage";
	public static final String EXCEPTION_SDKPLAYTIME_KEY = "sdkplaytime";
	public static final String EXCEPTION_STACKTRACE_KEY = "stacktrace";
	public static final String TYPE_SDK_EXCEPTION = "NXLog_Exception";

	public String getStackTraceMessage(Exception exception) {
		StackTraceElement[] stackTraceElements = exception.getStackTrace();
		StringBuilder stackTraceBuilder = new StringBuilder();
		for (StackTraceElement stackTraceElement : stackTraceElements) {
			// Each frame goes on its own line, and the result ends with a trailing newline.
			stackTraceBuilder.append(stackTraceElement.toString() + "\n");
		}
		return stackTraceBuilder.toString();
	}

	// 원본 예외의 메시지와 스택 트레이스를 가진 NxDatabaseException 생성
	public NxDatabaseException createNxDatabaseException(Exception exception) {
		String message = exception.getMessage();
		NxDatabaseException dbException = new NxDatabaseException(message);
		dbException.setStackTrace(exception.getStackTrace());
		return dbException;
	}

	public void writeException(Exception exception) {
		NxExceptionFileManager exceptionFileManager = new NxExceptionFileManager(NxContextManager.getInstance().getContext());
		synchronized (NxExceptionManager.class) {
			String logMessage = createExceptionMessage(exception);
			NxLogcat.d("Exception Meg : " + logMessage);
			exceptionFileManager.writeFile(logMessage);
			NxLogcat.i("Writing Exception, Completed!");
		}
	}

	public List<Map<String, Object>> readException() {
		NxExceptionFileManager exceptionFileManager = new NxExceptionFileManager(NxContextManager.getInstance().getContext());
		synchronized (NxExceptionManager.class) {
			List<Map<String, Object>> readList = exceptionFileManager.readFile();
			// An empty or unreadable file yields null and the file is left in place. The file is
			// deleted only after a non-empty read, so records are removed once they are handed to
			// the caller.
			if (readList == null || readList.isEmpty()) {
				readList = null;
			} else {
				boolean deleteSuccess = exceptionFileManager.deleteFile();
				NxLogcat.d("File Delete Success : " + deleteSuccess);
			}
			return readList;
		}
	}

	public String createExceptionMessage(Exception exception) {
		Map<String, Object> logItems = new HashMap<>();
		logItems.put(EXCEPTION_TIMESYNC_KEY, NxLogInfo.getInstance().isTimeSync());

		NxLogInfo logInfo = NxLogInfo.getInstance();
		// Occurred time is the base time plus the SDK play time, formatted according to whether
		// time is synced.
		logItems.put(EXCEPTION_OCCURREDTIME_KEY, NxUtils.convertToTimeString(logInfo.getBaseTime() + logInfo.getSdkPlayTime(), logInfo.isTimeSync()));
		logItems.put(EXCEPTION_MESSAGE_KEY, exception.toString());
		// Seconds since the SDK's recorded init uptime, as a decimal: 12,345 ms gives 12.345.
		logItems.put(EXCEPTION_SDKPLAYTIME_KEY, (SystemClock.uptimeMillis() - logInfo.getInitUpTime())/1000.0);
		logItems.put(EXCEPTION_STACKTRACE_KEY, getStackTraceMessage(exception));

		return new Gson().toJson(logItems);
	}
}
