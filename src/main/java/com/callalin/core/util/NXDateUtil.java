package com.callalin.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 날짜/시간 관련 유틸 클래스
 */
public class NXDateUtil {
	public final static String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	public final static String DATE_RESOURCES_FORMAT = "{%DATE}";
	
	/**
	 * 날짜 포매팅
	 * 
	 * @param srcDate 원본 날짜
	 * @param fromFormat 원본 날짜의 포멧
	 * @param timeFormat 결과 날짜의 포멧
	 * @return fromFormat포멧으로 되어잇던 srcDate가 timeFormat으로 변한 결과 문자열. 파싱 실패 시 현재 시간 기준
	 */
	public static String formattedDate(String srcDate, String fromFormat, String timeFormat) {		
		// Both formatters use the default locale and time zone. If parsing fails, the current time
		// is formatted instead, so the caller cannot detect bad input.
		SimpleDateFormat fromSDF = new SimpleDateFormat(fromFormat);
		SimpleDateFormat toSDF = new SimpleDateFormat(timeFormat);
		
		Date orgDate = null;
		
		try {
			orgDate = fromSDF.parse(srcDate);
		} 
		catch (ParseException e) {
			orgDate = new Date();
		}
		
		return toSDF.format(orgDate);
	}
	
	/**
	 * 날짜 포매팅
	 * @param srcDate 원본 날짜
	 * @param fromFormat 원본 날짜의 포멧
	 * @param timeFormat 결과 날짜의 포멧
	 * @param locale 로케일
	 * @return fromFormat포멧으로 되어잇던 srcDate가 timeFormat으로 변한 결과 문자열. 파싱 실패 시 현재 시간 기준
	 */
	public static String formattedDate(String srcDate, String fromFormat, String timeFormat, Locale locale) {		
		// Only the output formatter uses the given locale; parsing still uses the default locale.
		SimpleDateFormat fromSDF = new SimpleDateFormat(fromFormat);
		SimpleDateFormat toSDF = new SimpleDateFormat(timeFormat, locale);
		
		Date orgDate = null;
		
		try {
			orgDate = fromSDF.parse(srcDate);
		} 
		catch (ParseException e) {
			orgDate = new Date();
		}
		
		return toSDF.format(orgDate);
	}

	/**
	 * 날짜 포매팅
	 * @param date 원본 날짜. Date 객체.
	 * @param fromFormat 결과 날짜의 포멧
	 * @return date가 fromFormat포멧으로 변한 결과 문자열
	 */
	public static String formattedDate(Date date, String fromFormat){
		if(date == null || NXStringUtil.isNull(fromFormat))
			return "";
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fromFormat);
		return simpleDateFormat.format(date);
	}
	
	/**
	 * 날짜 포매팅
	 * @param date 원본 날짜. Date 객체
	 * @param fromFormat 결과 날짜의 포멧
	 * @param locale 로케일
	 * @return date가 fromFormat포멧으로 변한 결과 문자열
	 */
	public static String formattedDate(Date date, String fromFormat, Locale locale) {
		return (date == null || NXStringUtil.isNull(fromFormat)) ? "" : new SimpleDateFormat(fromFormat, locale).format(date);
	}
	
	/**
	 * Negative millis and illegal patterns both yield "". Values are formatted in the default time
	 * zone.
	 */
	public static String formattedMillisTime(long millis, String timeFormat) {
		String formattedTime = "";
		if (millis >= 0) {
			try {
				formattedTime = new SimpleDateFormat(timeFormat).format(millis);

			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				formattedTime = "";
			}
		}
		return formattedTime;
	}

	/**
	 * 현재 날짜를 문자형으로 지정된 포맷으로 변환
	 * @param fromFormat 변환할 날짜의 포멧 "yyyy-MM-dd HHmmss" 같은 포멧
	 * @return 변환된 날짜
	 */
	public static String getTodayDateString(String fromFormat) {
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();

		SimpleDateFormat sdfDate = new SimpleDateFormat(fromFormat);

		return sdfDate.format(today);
	}
	
	/**
	 * Gives the same result as getTodayDateString; both format the current time with the default
	 * locale and zone.
	 */
	public static String getCurrentTimeFormat(String fromFormat) {
		long currentTimeMills = System.currentTimeMillis();
		Date currentDate = new Date(currentTimeMills);
		
		SimpleDateFormat sdfDate = new SimpleDateFormat(fromFormat);

		return sdfDate.format(currentDate);
	}

	/**
	 * 입력된 시간 포맷에서 지정된 시간만큼 증가된 시간 문자열 가져오기
	 * @param dateString 시간 문자열
	 * @param fromFormat 입력된 시간 문자열의 포맷
	 * @param offset 증가시킬 시간 간격
	 * @return 특정 시간 간격의 offset이 증가된 시간 문자열
	 */
	public static String changeHour(String dateString, String fromFormat, int offset) {
		// Returns "" when dateString does not parse.
		String timeUTC = "";

		TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
		Calendar calendar = Calendar.getInstance(timeZoneUTC);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fromFormat);

		// With no input, the current UTC time is formatted first. This leaves the formatter in
		// UTC, so parsing and the result are also UTC; a supplied dateString is instead read and
		// written in the default zone.
		if (NXStringUtil.isNull(dateString)) {
			simpleDateFormat.setTimeZone(timeZoneUTC);
			dateString = simpleDateFormat.format(calendar.getTime());
		}

		try {
			calendar.setTime(simpleDateFormat.parse(dateString));
			// The offset may be negative, and it rolls over day boundaries, e.g. "23" plus 2 hours
			// gives "01" of the next day.
			calendar.add(Calendar.HOUR_OF_DAY, offset);
			timeUTC = simpleDateFormat.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeUTC;
	}

	/**
	 * 지정한 시간 포멧의 날짜 문자열에 offset만큼 증가한 시간 가져오기
	 * @param dateString 시간 문자열
	 * @param fromFormat 입력된 시간 문자열의 포맷
	 * @param offset 증가시킬 시간 간격
	 * @return 지정된 시간으로 부터 offset만큼 증가된 시간
	 */
	public static Date addHour(String dateString, String fromFormat, int offset) {
		Date result = null;

		// Locale.ENGLISH only sets the calendar's locale rules; the parser still uses the default
		// locale. Returns null on parse failure.
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
			cal.setTime(sdf.parse(dateString));
			cal.add(Calendar.HOUR_OF_DAY, offset);
			result = cal.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 현재 시간대의 Offset(서머타임 제외, 시간 단위)을 반환하는 메소드. 예) 한국 +9, 한국의 현재 시간은 utc의 시간대와 9시간 차이가 있음.
	 * 
	 * @return 현재 시간대와 utc의 시간차이
	 */
	public static String getCurrentTimeZoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		int timeZoneOffset = tz.getRawOffset();
		// Raw offset in whole hours, without DST; integer division truncates, so +5:30 (19800000
		// ms) gives "5".
		return String.valueOf(timeZoneOffset / (1000 * 60 * 60));
	}

}
