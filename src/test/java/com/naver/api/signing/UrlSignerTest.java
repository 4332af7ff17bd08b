/*
 * Checks UrlSigner's timestamped URL signature against an HMAC-SHA1 value computed in the test
 * itself. The expected URL adds msgpad, set to the timestamp, and md, set to the digest of the URL
 * followed by the timestamp.
 */
package com.naver.api.signing;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlSignerTest {

	/**
	 * Builds the expected md value: HMAC-SHA1 of the UTF-8 message, Base64 encoded, then URL
	 * encoded.
	 */
	private static String hmac(String key, String message) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return URLEncoder.encode(Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes("UTF-8"))), "UTF-8");
	}

	@Test
	public void appendsTimestampAndHmacOfUrlAndTimestamp() throws Exception {
		String url = "http://localhost/cafe/list?page=2";
		String signed = UrlSigner.signWithTimestamp(UrlSigner.createMac("secret"), url, 1700000000000L);

		assertEquals(url + "&msgpad=1700000000000&md=" + hmac("secret", url + "1700000000000"), signed);
		// Signing the same URL with the same key and timestamp again yields the same string, so no
		// per-call randomness enters.
		assertEquals(signed, UrlSigner.signWithTimestamp(UrlSigner.createMac("secret"), url, 1700000000000L));
	}

	@Test
	public void startsQueryWhenUrlHasNoneAndSignsOnlyFirst255Chars() throws Exception {
		StringBuilder url = new StringBuilder("http://localhost/");
		while (url.length() < 300) url.append('a');
		Mac mac = UrlSigner.createMac("secret");

		String signed = UrlSigner.signWithTimestamp(mac, url.toString(), 5);

		// Only the first 255 characters of the URL go into the digest, followed by the timestamp
		// "5"; the full URL is still returned.
		assertEquals(url + "?msgpad=5&md=" + hmac("secret", url.substring(0, 255) + "5"), signed);
	}
}
