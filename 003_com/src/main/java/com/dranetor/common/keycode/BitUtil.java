/*
 * Returns the len-bit field of val that starts at bit start.
 */
package com.dranetor.common.keycode;

public class BitUtil
{
	public static int extractBits(int val, int start, int len) {
		return (val >>> start) & ((1 << len) - 1);
	}
}
