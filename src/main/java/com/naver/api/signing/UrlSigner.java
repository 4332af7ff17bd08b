package com.naver.api.signing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.naver.api.util.ByteEncoder;

/**
 *
 * This utility class signs request URLs with an HMAC-SHA1 signature.
 *
 * The signature is computed over the URL (limited to its first characters) followed by a
 * timestamp. The timestamp is appended to the URL as the "msgpad" parameter and the
 * URL-encoded signature as the "md" parameter.
 *
 * The timestamp can be the current time, the current time plus an offset in milliseconds,
 * or an explicitly given value.
 *
 */
public class UrlSigner {

	////
	//  Constants
	////

	private static final String algorithm = "HmacSHA1";

	private static final String charset = "utf-8";

	private static final String msgpadParam = "msgpad=";

	private static final String mdParam = "&md=";

	private static final String queryStart = "?";

	/**
	 * Designation for the start of a parameter after the first parameter.
	 */
	private static final String paramSeparator = "&";

	/**
	 * Maximum number of characters to take from the message string for HMAC value generation,
	 * regardless of the total number of characters in the message.
	 */
	private static final int MAX_KEY_LENGTH = 255;

	////
	//  Local Methods
	////

	public static String sign(String secretKey,
			String message) throws InvalidKeyException, NoSuchAlgorithmException
	{
		Mac mac = createMac(secretKey);
		return computeHmac(mac, message);
	}

	/**
	 * If multiple threads are sharing the same Mac instance, they must have synchronization
	 * among themselves while using the Mac instance.
	 *
	 * @param mac the initialized Mac instance
	 * @param message the message to sign
	 * @return the encoded HMAC of the message
	 */
	public static String computeHmac(Mac mac, String message) {
		byte[] rawHmac;

		// compute the HMAC of the message
		synchronized (mac) {
			// doFinal also resets the Mac, so the same instance can sign the next message without
			// re-initialising it.
			rawHmac = mac.doFinal(message.getBytes());
		}

		return ByteEncoder.encode(rawHmac);
	}

	public static Mac createMac(String secretKey) throws InvalidKeyException, NoSuchAlgorithmException {
		// getBytes() uses the platform default charset, so non-ASCII keys or messages may sign
		// differently on other platforms.
		SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(), algorithm);

		/*
		 * The returned instance may be shared; callers synchronize when
		 * using the Mac instance, see computeHmac() above.
		 */
		Mac mac = Mac.getInstance(algorithm);
		mac.init(signingKey);
		return mac;
	}

	/**
	 * Formulate the message for HMAC generation by limiting the URL length and
	 * appending the timestamp to it.
	 *
	 * @param urlPath
	 * @param timestamp
	 * @return The message to be used for HMAC generation.
	 */
	public static String buildMessage(String urlPath, String timestamp) {

		// limit number of characters, if needed
		int keyLength = Math.min(MAX_KEY_LENGTH, urlPath.length());
		// Only the first 255 characters are signed; anything after them can change without
		// changing the signature. A 300-character URL contributes characters 0 through 254.
		String key = urlPath.substring(0, keyLength);

		StringBuilder sb = new StringBuilder();
		return sb.append(key).append(timestamp).toString();
	}

	public static String signWithCurrentTime(Mac mac, String url) throws UnsupportedEncodingException {
		Calendar calendar = Calendar.getInstance();
		String timestamp = String.valueOf(calendar.getTimeInMillis());
		return appendSignature(mac, url, timestamp);
	}

	public static String signWithOffset(Mac mac, String url, long offset) throws UnsupportedEncodingException {
		Calendar calendar = Calendar.getInstance();
		// A negative offset moves the timestamp into the past; for example, a current time of 1000
		// with an offset of -200 gives 800.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + offset);
		String timestamp = String.valueOf(calendar.getTimeInMillis());
		return appendSignature(mac, url, timestamp);
	}

	public static String signWithTimestamp(Mac mac, String url,
			long timestamp) throws UnsupportedEncodingException
	{
		return appendSignature(mac, url, String.valueOf(timestamp));
	}

	////
	//  Private Methods
	////

	private static String appendSignature(Mac mac, String url,
			String timestamp) throws UnsupportedEncodingException
	{
		// The message is built from the URL before msgpad and md are appended, so a verifier must
		// strip those two parameters and recombine the rest with the msgpad value in the same way.
		String message = buildMessage(url, timestamp);
		String hmac = computeHmac(mac, message);
		// The encoded HMAC can hold characters such as '+', '/' or '=' that would break a query
		// string, so it is URL-encoded before being appended.
		String encoded = URLEncoder.encode(hmac, charset);
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		sb.append(url);

		// handle existing parameters
		if (url.contains(queryStart)) {
			sb.append(paramSeparator);
		} else {
			sb.append(queryStart);
		}

		sb.append(msgpadParam).append(timestamp)
		.append(mdParam).append(encoded);

		return sb.toString();
	}

}
