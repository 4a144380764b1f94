/*
 * Reversible char-by-char transform applied to the password before it is sent.
 */
package com.renvono.tang.set;

public class Misc {

	private static final String KEY = "renvono";

	/**
	 * 密码加解密: the low five bits of each char are xor-ed with the key, so a
	 * printable char stays printable and the same call decrypts what it crypted.
	 */
	public static String cryptDataByPwd(String data) {
		if (data == null) {
			return null;
		}
		char[] chars = data.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Example: "a" (0x61) at index 0 meets 'r' & 0x1f = 0x12, giving 0x73, "s"; applying
			// the method again gives back "a".
			chars[i] ^= KEY.charAt(i % KEY.length()) & 0x1f;
		}
		return new String(chars);
	}
}
