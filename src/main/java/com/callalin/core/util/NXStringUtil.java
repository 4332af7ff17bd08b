package com.callalin.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.callalin.core.toylog.ToyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NXStringUtil {

	/**
	 * return null or empty
	 *
	 * @param strValue
	 * @return
	 */
	public static boolean isNull(String strValue) {

		return strValue == null || strValue.trim().length() == 0;
	}

	/**
	 * return not null or empty
	 *
	 * @param strValue
	 * @return
	 */
	public static boolean isNotNull(String strValue) {
		return !isNull(strValue);
	}

	/**
	 * Returns {@code true} if the string is {@code null} or 0-length.
	 *
	 * @param str the string to be examined
	 * @return {@code true} if str is {@code null} or zero length
	 */
	public static boolean isNullOrEmpty(@Nullable CharSequence str) {

		return str == null || str.length() == 0;
	}

	/**
	 * Returns {@code true} if the string is not {@code null} or 0-length.
	 *
	 * @param str the string to be examined
	 * @return {@code true} if str is not {@code null} or zero length
	 */
	public static boolean isNotEmpty(@Nullable CharSequence str) {
		return !isNullOrEmpty(str);
	}

	/**
	 * Returns {@code true} if the string is {@code null} or 0-length or is whitespace.
	 *
	 * @param str the string to be examined
	 * @return {@code true} if str is {@code null} or zero length or whitespace
	 */
	public static boolean isNullOrBlank(@Nullable CharSequence str) {

		return str == null || trim(str).length() == 0;
	}

	/**
	 * Returns {@code true} if the string is not {@code null} or 0-length and is not whitespace.
	 *
	 * @param str the string to be examined
	 * @return {@code true} if str is not {@code null} or zero length or whitespace
	 */
	public static boolean isNotBlank(@Nullable CharSequence str) {
		return !isNullOrBlank(str);
	}

	/**
	 * Trims {@code CharSequence} till the first non-whitespace character in the beginning and in the end.
	 * <p>
	 * If a CharSequence sequence is only whitespace, empty sequence is returned.
	 *
	 * @param str the string to trim
	 * @return a new trimmed CharSequence instance
	 */
	@NonNull
	public static CharSequence trim(@NonNull CharSequence str) {

		int length = str.length();
		int start = 0;

		while (start < length && str.charAt(start) <= ' ') start++;
		while (start < length && str.charAt(length - 1) <= ' ') length--;

		// The original instance is returned untouched when there is nothing to trim, which avoids
		// allocating a new sequence.
		return start > 0 || length < str.length()
				? str.subSequence(start, length)
				: str;
	}

	/**
	 * 문자열 Null값 처리
	 *
	 * @param $str
	 * @return
	 */
	public static String escapeNull(final String $str) {

		return $str == null ? "" : $str;
	}

	/**
	 * 숫자값에 ","를 붙여 문자열로 반환
	 *
	 * @param number
	 * @return
	 */
	public static String getCommaValue(double number) {

		DecimalFormat decimalFormat = new DecimalFormat("#,###");
		return decimalFormat.format(number);
	}

	/**
	 * 정규표현식에 매칭되는 문자열
	 *
	 * @param ReExpr
	 * @param word
	 * @return
	 */
	public static boolean matchingPattern(String ReExpr, String word) {

		Pattern p = Pattern.compile(ReExpr);
		Matcher m = p.matcher(word);

		return m.matches();

	}

	/**
	 * Counts the matches of the regular expression in the word.
	 *
	 * @param ReExpr
	 * @param word
	 * @return
	 */
	public static int getMatchCount(String ReExpr, String word) {

		Pattern p = Pattern.compile(ReExpr);
		Matcher m = p.matcher(word);

		int count = 0;
		// Each search restarts at the end of the previous match, so overlapping matches are not
		// counted: "aa" in "aaaa" counts 2.
		while (m.find()) {
			count++;
		}

		return count;
	}

	/**
	 * 이메일 형식인지 확인
	 *
	 * @param word
	 * @return
	 */
	public static boolean containsEmail(String word) {

		if (isNull(word)) {
			return false;
		}

		// The pattern is anchored at both ends, so find() here only succeeds when the whole string
		// matches.
		Pattern pattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
		Matcher m = pattern.matcher(word);

		return m.find();
	}

	/**
	 * 이메일 형식인지 확인
	 *
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(CharSequence email) {

		// This is looser than containsEmail: any non-empty text containing '@' passes.
		return !isNullOrEmpty(email) && indexOf(email, "@", 0) > -1;
	}

	/**
	 * Behaves like String.indexOf on CharSequence. An empty target returns fromIndex, clamped to 0
	 * and to the source length. A negative fromIndex is treated as 0.
	 */
	public static int indexOf(CharSequence source, CharSequence target, int fromIndex) {

		int sourceCount = source.length();
		int targetCount = target.length();
		if (fromIndex >= sourceCount) {
			return (targetCount == 0 ? sourceCount : -1);
		}
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		if (targetCount == 0) {
			return fromIndex;
		}

		char first = target.charAt(0);
		int max = sourceCount - targetCount;

		for (int i = fromIndex; i <= max; i++) {
			/* Look for first character. */
			if (source.charAt(i) != first) {
				while (++i <= max && source.charAt(i) != first) ;
			}

			/* Found first character, now look at the rest of target */
			if (i <= max) {
				int j = i + 1;
				int end = j + targetCount - 1;
				for (int k = 1; j < end && source.charAt(j) == target.charAt(k); j++, k++)
					;

				if (j == end) {
					/* Found whole string. */
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * * 이메일 아이디를 절반 마스킹 하는 메소드
	 *
	 * @param targetEmail
	 * @return
	 */
	public static String getMaskedEmail(String targetEmail) {

		if (!isValidEmail(targetEmail)) {
			return "";
		}

		String[] splitEmail = targetEmail.split("@");
		String targetEmailID = splitEmail[0];

		int masking_count = (int) Math.ceil((double) targetEmailID.length() / 2);

		// The first alternative skips the kept prefix, and \G then continues masking each
		// following char up to '@'. The domain is left as it is.
		targetEmail = targetEmail.replaceAll("(^[^@]{" + masking_count + "}|(?!^)\\G)[^@]", "$1*");

		return targetEmail;
	}

	public static String getMaskedPhoneNumber(String phoneNumber) {

		String result = "";

		if (isNull(phoneNumber)) {
			return result;
		}

		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < phoneNumber.length(); i++) {
			// Even positions are masked, so "0123" becomes "*1*3".
			if (i % 2 == 0) {
				stringBuilder.append("*");
			} else {
				stringBuilder.append(phoneNumber.charAt(i));
			}
		}
		result = stringBuilder.toString();

		return result;
	}

	public static String changeStringListToString(List<String> stringList, String delimiter) {

		StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < stringList.size(); i++) {
			stringBuilder.append(stringList.get(i));

			if (i != stringList.size() - 1) {

				// A blank delimiter, including null or spaces only, falls back to ", ".
				if (isNull(delimiter)) {
					stringBuilder.append(", ");
				} else {
					stringBuilder.append(delimiter);
				}
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * String Type 중 Numeric 타입인지 Compile.
	 *
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {

		if (isNull(str)) {
			return false;
		}

		int size = str.length();
		for (int i = 0; i < size; i++) {
			// Character.isDigit also accepts non-ASCII digits. Signs, decimal points and spaces
			// make the result false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String base64DecodeStr(String encodingStr) {

		String decodingStr = "";
		if (isNull(encodingStr)) {
			return decodingStr;
		}

		// getBytes() uses the platform default charset.
		byte[] decoded = Base64.decode(encodingStr.getBytes(), Base64.DEFAULT);
		try {
			decodingStr = new String(decoded, "UTF-8");
		} catch (Exception e) {
			decodingStr = "";
			e.printStackTrace();
		}

		return decodingStr;
	}

	public static String base64EncodeStr(String orginStr) {

		String encodeStr = "";

		if (isNull(orginStr)) {
			return encodeStr;
		}

		// DEFAULT encoding inserts line breaks and a trailing newline into the output.
		encodeStr = Base64.encodeToString(orginStr.getBytes(), Base64.DEFAULT);

		if (isNull(encodeStr)) {
			encodeStr = "";
		}

		return encodeStr;
	}

	public static Map<String, String> parseQueryString(String queryString) {
		Map<String, String> keyPairs = new HashMap<>();
		for (String keyPair : queryString.split("&")) {
			// Pairs without exactly one '=' are logged and dropped, including "a=b=c" and "flag".
			// Keys are not URL-decoded. A repeated key keeps its last value.
			String[] keyPairArr = keyPair.split("=");
			if (keyPairArr.length != 2) {
				ToyLog.d("keyPair size:" + keyPairArr.length);
			} else {
				try {
					String key = keyPairArr[0];
					String value = URLDecoder.decode(keyPairArr[1], "UTF-8");

					keyPairs.put(key, value);
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					ToyLog.d("encodingException", "message", e.toString());
				}
			}
		}
		return keyPairs;
	}

}
