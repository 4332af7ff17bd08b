package com.callalin.core.util;

import android.text.GetChars;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * byte 관련 유틸 클래스
 */
public class NXByteUtil {
	
	/**
	 * 바이트 배열을 Hexa 문자열로 바꿔줌.
	 * 
	 * @param bytes 변환할 바이트 배열
	 * @return 변환된 Hexa 문자열
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder hexSb = new StringBuilder();
		
		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
				hexSb.append(String.format(Locale.ENGLISH, "%02X", bytes[i]));
			}
			
			return hexSb.toString();
		}
		else {
			return null;
		}
	}
	
	/**
	 * HexString을 bytes로 변경
	 * 
	 * @param hex 변환할 Hex 문자열
	 * @return 변환된 바이트 배열
	 */
	public static byte[] HexStringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		
		for (int i = 0, j = 0; i < hex.length(); j++) {
			bytes[j] = (byte) (Character.digit(hex.charAt(i++), 16) << 4); 
			bytes[j] += (byte) Character.digit(hex.charAt(i++), 16);
		}
	    
	    return bytes;
	}
	
	/**
	 * char배열을 byte배열로 변환
	 * 
	 * @param message 변환할 캐릭터 배열
	 * @return 변환된 바이트 배열
	 */
	public static byte[] charArrayToBytes(char[] message) {
		CharBuffer charBuffer = CharBuffer.wrap(message);
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer); 

		byte[] utf8 = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
		
		Arrays.fill(charBuffer.array(), '\u0000');
		Arrays.fill(byteBuffer.array(), (byte) 0);
		
		return utf8;
	}
	
	/**
	 * 바이트 배열 내 특정 바이트 배열을 교체
	 * 
	 * 원본 바이트 배열 source에서 olds와 일치하는 바이트열을 찾아 source내의 olds를  news로 교체 하여 결과 바이트 배열을 리턴한다.
	 * source, olds, news 중 하나라도 비어 있으면 빈 바이트 배열이 리턴되고,
	 * 일치하는 바이트열이 source 내에 존재하지 않는 경우는 0으로 채워진 결과 길이의 바이트 배열이 리턴됨
	 * ex) NXByteUtil.replace("i like it".getBytes(), "like".getBytes(), "love".getBytes());
	 * ret : "i love it".getBytes();
	 * 
	 * @param source 원본 바이트 배열
	 * @param olds 교체하고자 하는 바이트열
	 * @param news 교체할 바이트열
	 * @return source내의 olds를  news로 교체 한 결과 바이트 배열
	 */
	public static byte[] replace(byte[] source, byte[] olds, byte[] news) {
		if (isEmptyBytes(source) || isEmptyBytes(olds) || isEmptyBytes(news)) 
			return new byte[0];
		
		byte[] replacedBytes = new byte[source.length + news.length - olds.length];
		
		for (int i = 0; i < source.length; i++) {
			byte tmp = source[i];
			
			int lastIndex = olds.length + i;
			if (tmp != olds[0] || lastIndex > source.length) continue;
			
			byte[] copy = Arrays.copyOfRange(source, i, lastIndex);
			String oldsStr = Arrays.toString(olds);
			String copyStr = Arrays.toString(copy);
			
			if (oldsStr.equals(copyStr)) {
				// 일치하는 부분 앞 부분만큼 복사
				System.arraycopy(source, 0, replacedBytes, 0, i);
				// 새로운 바이트열 복사
				System.arraycopy(news, 0, replacedBytes, i, news.length);
				// 남은부분 복사
				System.arraycopy(source, lastIndex, replacedBytes, i + news.length, source.length - lastIndex);
				
				Arrays.fill(copy, (byte) 0);
				return replacedBytes;
			}
		}
		
		return replacedBytes;
	}
	
	/**
	 * 널 또는 빈배열 체크
	 * 
	 * @param src 체크할 바이트 배열
	 * @return 빈 배열 여부
	 */
	public static boolean isEmptyBytes(byte[] src) {
		return src == null || src.length == 0;
	}
	
	/**
	 * char배열을 byte배열로 변환
	 * 
	 * @param encodingMessage 변환할 캐릭터 배열
	 * @param isEscape 특수 문자 escape 여부
	 * @return bytes로 변환한 결과
	 */
	public static byte[] toBytes(char[] encodingMessage, boolean isEscape) {
		return !isEscape ? charArrayToBytes(encodingMessage)  : charArrayToBytes(NXCharUtil.escape(encodingMessage));
	}
	
	/**
	 * GetChars를 byte배열로 변환
	 * 
	 * @param encodingMessage 변환할 문자열 객체
	 * @param isEscape 특수 문자 escape 여부
	 * @return bytes로 변환한 결과
	 */
	public static byte[] toBytes(GetChars encodingMessage, boolean isEscape) {
		char[] message = new char[encodingMessage.length()];
		encodingMessage.getChars(0, encodingMessage.length(), message, 0);
		
		return toBytes(message, isEscape);
	}	
}
