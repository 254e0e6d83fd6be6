/* Stand-in for the maker's platform class DDDecrypt: hashes with java.security. */
package com.alsavo.base.utils;

import java.security.MessageDigest;

public class DDDecrypt {

	/** SHA-1 of the UTF-8 bytes, as lower-case hex. */
	public static String SHA1(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
