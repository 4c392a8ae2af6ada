/*
 * Splits an int into its low and high 16-bit words, and a short into its low and high bytes;
 * results are signed, so LOWORD(0xFFFF) returns -1.
 */
package com.dranetor.client.helper;

public final class ByteHelper
{
	public static final short LOWORD (int	referenced)	{ return (short)(referenced); }

	public static final byte LOBYTE (short	referenced)
		{
		return (byte)(referenced);
		}

	public static final short HIWORD ( int	referenced)
		{
		return (short)((referenced >> 16) & 0xFFFF);
		}

	public static final byte HIBYTE (short	referenced) { return (byte)((referenced >> 8) & 0xFF); }
}
