/*
 * Converts between Java strings and little-endian UTF-16 bytes, low byte first, with no byte-order
 * mark. Decoding reuses one per-instance char buffer grown on demand, and encoding can write into
 * a caller's array or return a new array with a two-byte zero terminator.
 */
package com.dranetor.reports.common.encoding;

import com.dranetor.reports.common.diagnostics.Assertions;

public class StringCodec
{
	private char[] charBuffer;

	public StringCodec()
	{
		charBuffer= new char[100];
	}

	private char[] ensureCharBuffer(int charLength)
	{
		if (null == charBuffer || charBuffer.length < charLength)
		{
			// Grows by half again for small requests and exactly for large ones: 200 chars gives
			// 300, while 600 gives 600.
			charBuffer= new char[charLength > 500 ? charLength : (int)(charLength * 1.5)];
		}
		
		return charBuffer;
	}

	/**
	 * The given buffer is replaced locally if too small, so the caller's array is only filled when
	 * it was large enough.
	 */
	public static String decodeUtf16(
		byte[] byteBuffer, int byteOffset, int byteLength, char[] charBuffer)
	{
		Assertions.check((byteLength % 2) == 0);
		
		int charLength= (byteLength / 2);
		
		if (null == charBuffer || charBuffer.length < charLength)
		{
			charBuffer= new char[charLength];
		}
		
		for (int i= 0; i < charLength; i++)
		{
			// Bytes 0x41 0x00 combine to char 0x0041, 'A'.
			charBuffer[i]=
				(char)(((byteBuffer[byteOffset + (2 * i) + 1] & 0xff) << 8) |
				(byteBuffer[byteOffset + (2 * i)] & 0xff));
		}
		
		return new String(charBuffer, 0, charLength);
	}

	public String decode(byte[] byteBuffer, int byteOffset, int byteLength)
	{
		char[] charBuffer= ensureCharBuffer(byteLength / 2);
		
		return StringCodec.decodeUtf16(
			byteBuffer,
			byteOffset,
			byteLength,
			charBuffer);
	}

	public String decode(byte[] byteBuffer)
	{
		char[] charBuffer= ensureCharBuffer(byteBuffer.length / 2);
		
		return StringCodec.decodeUtf16(
			byteBuffer,
			0,
			byteBuffer.length,
			charBuffer);
	}

	public static void encodeUtf16Into(
		String text, byte[] byteBuffer, int byteOffset)
	{
		char[] charBuffer= text.toCharArray();
		
		int charLength= charBuffer.length;
		
		// Needs two bytes per char from the offset; no terminator is written here.
		Assertions.check(byteOffset + (charLength * 2) <= byteBuffer.length);
		
		for (int i= 0; i < charLength; i++)
		{
			char c= charBuffer[i];
		
			byteBuffer[byteOffset + (2 * i)]= (byte)(c & 0xff);
			byteBuffer[byteOffset + (2 * i) + 1]= (byte)((c >> 8) & 0xff);
		}
	}

	public static byte[] encodeUtf16(String text)
	{
		// One extra char of room for the terminator: "ab" gives 6 bytes, 61 00 62 00 00 00.
		int byteLength= (text.length() + 1) * 2;
		
		byte[] byteBuffer= new byte[byteLength];
		
		encodeUtf16Into(text, byteBuffer, 0);

		byteBuffer[byteLength - 1]= 0;
		byteBuffer[byteLength - 2]= 0;
		
		return byteBuffer;
	}
}
