/*
 * Computes a SHA-1 digest as 40 lower-case hex characters, or returns "" if hashing or encoding
 * throws.
 */
package com.lanveria.payment.util;

import java.security.MessageDigest;

public class Sha1 {
	/** Lower-case hex SHA-1 of the UTF-8 text. */
	public static String Encrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff treats the byte as unsigned, so -1 becomes "ff" and not "ffffffff";
				// %02x pads 10 as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
