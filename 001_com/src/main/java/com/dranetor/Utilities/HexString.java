package com.dranetor.Utilities;

/**
 * Hexadecimal text of numbers, for messages about record tags.
 */
public class HexString {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private HexString() {}

	/**
	 * @return the low 16 bits of the value as four upper-case hexadecimal digits
	 */
	public static String to4HexDigits(int value) {
		char[] text = new char[4];
		for (int i = 3; i >= 0; i--) {
			text[i] = DIGITS[value & 0xF];
			value >>>= 4;
		}
		return new String(text);
	}
}
