/*
 * Turns bytes into Base64 with NO_WRAP, so long output has no inserted line breaks.
 */
package com.naver.api.util;

import android.util.Base64;

/**
 * Encodes raw bytes (such as an HMAC) as Base64 text on one line.
 */
public class ByteEncoder {

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
