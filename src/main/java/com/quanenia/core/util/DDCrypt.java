package com.quanenia.core.util;

/**
 * The symmetric cipher that the store shares with the purchase server: each character is
 * xor-ed with the key, repeated, so applying crypt twice gives the text back.
 */
public class DDCrypt {
	protected static final String KEY = "qu4n3n14-DDStore";

	protected final char[] m_key;

	protected DDCrypt(String key) {
		m_key = key.toCharArray();
	}

	public static DDCrypt setup() {
		return new DDCrypt(KEY);
	}

	public void crypt(StringBuffer data) {
		for (int i = 0; i < data.length(); i++) {
			data.setCharAt(i, (char)(data.charAt(i) ^ m_key[i % m_key.length]));
		}
	}

	public static String stringToHex(String text) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			hex.append(String.format("%02x", (int)text.charAt(i)));
		}
		return hex.toString();
	}
}
