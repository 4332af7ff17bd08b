/*
 * Builds one log entry as a map. createHeaderLog fills the common header fields, addBodyLog
 * attaches a typed body, and after serialization fillInLogContents replaces the creation-date and
 * time-sync placeholders in the text. createHeaderLog must run before addBodyLog, getLog or
 * toString, since it creates the map they use.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class NxLogCreator {

	private Map<String, Object> log;
	private NxLogInfo logInfo;

	public NxLogCreator(NxLogInfo logInfo) {
		this.logInfo = logInfo;
	}

	public Map<String, Object> createHeaderLog() {

		log = new HashMap<String, Object>();
		log.put("sequenceno", logInfo.getSequenceNo());
		// Session id is "N" followed by the log key plus 10000, e.g. key 5 gives "N10005".
		// Locale.US keeps the digits ASCII.
		log.put("sessionid", String.format(Locale.US, "N%d", logInfo.getCurrentLogKey() + 10000L));
		// Placeholders only; fillInLogContents overwrites both in the serialized text.
		log.put("createdate", "YYYY-MM-DDTHH:MM:SS.SSSZ");
		log.put("timesync", "XXXXX");
		log.put("ipaddress", logInfo.getClientIPAddress());
		log.put("currentstep", 4);
		log.put("uuid2", logInfo.getUuid2());
		log.put("adid", logInfo.getAdid());
		log.put("version", "1.0.0");
		log.put("appversion", logInfo.getAppVersion());
		log.put("appversioncode", logInfo.getAppVersionCode());
		log.put("osname", logInfo.getOsName());
		log.put("osplatform", logInfo.getOsPlatform());
		log.put("devicename", logInfo.getDeviceName());
		log.put("countryname", NxSystemInfo.getInstance().getCountryName());
		log.put("applocale", NxSystemInfo.getInstance().getAppLocale());
		log.put("appid", logInfo.getAppId());

		if (logInfo.getResourceUserIdentifier() != null) {
			log.put("uuid", logInfo.getResourceUserIdentifier());
		}

		// Client and user info are added last, so their keys override any header key with the same
		// name.
		log.putAll(logInfo.getGameClientInfo());

		if (logInfo.getUserInfo() != null) {
			log.putAll(logInfo.getUserInfo());
		}

		return log;
	}

	public boolean addBodyLog(String type, Object body) {
		boolean success = false;
		if (type != null && !type.isEmpty() && body != null) {
			log.put("type", type);
			// The body is stored under its own type name as well: type "NXLog_Exception" yields
			// "type":"NXLog_Exception" plus an "NXLog_Exception" entry holding the body. A null or
			// empty type, or a null body, leaves the map unchanged and returns false.
			log.put(type, body);
			success = true;
		}
		return success;
	}

	public static void fillInLogContents(int offset, StringBuilder createLogMessage, long currentTime, boolean timeSync) {
		// Each search starts at offset, so with several logs in one builder each call fills the
		// first placeholders at or after that position. Both placeholders must be present there;
		// otherwise indexOf returns -1 and replace throws.
		int position = createLogMessage.indexOf("YYYY-MM-DDTHH:MM:SS.SSSZ", offset);
		createLogMessage.replace(position, position + "YYYY-MM-DDTHH:MM:SS.SSSZ".length(), NxUtils.convertToTimeString(currentTime, timeSync));

		position = createLogMessage.indexOf("XXXXX", offset);
		createLogMessage.replace(position, position + "XXXXX".length(), String.valueOf(timeSync));
	}

	public Map<String, Object> getLog() {
		return log;
	}

	@Override
	public String toString() {
		return NxUtils.convertMapToString(log);
	}

}
