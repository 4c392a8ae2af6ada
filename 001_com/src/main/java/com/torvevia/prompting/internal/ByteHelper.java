package com.torvevia.prompting.internal;

/**
 * helper class for byte manipulation
 */
public final class ByteHelper {
	// notes for BYTE:
	// the java type byte is signed by definition whereas the C++ byte is
	// unsigned
	// notes for WORD:
	// 2 bytes == 16bits == another signed short

	public static final byte LOBYTE(short byte_wrd) {
		return (byte) (byte_wrd);
	}

	public static final byte HIBYTE(short byte_wrd) {
		return (byte) ((byte_wrd >> 8) & 0xFF);
	}

	public static final short LOWORD(int wrd_int) {
		return (short) wrd_int;
	}

	public static final short HIWORD(int wrd_int) {
		return (short) ((wrd_int >> 16) & 0xFFFF);
	}
}
