/*
 * Converts a string to and from a packed text form. encodeString takes the string's little-endian
 * UTF-16 bytes and XORs each with an ENCODE_TABLE byte chosen by its position. It then packs every
 * three bytes into four bytes in 48..111, after the marker byte 122 and a four-byte group holding
 * the 24-bit data length. decodeString undoes the steps in reverse order and returns an empty
 * string for null, empty or malformed input. The table index depends only on byte position and the
 * getKeySeed value, so both directions pick the same table byte for each position.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.CrystalStringEncoder;

import java.io.UnsupportedEncodingException;

class StringCodec {
	private static final long KEY_SEED = 600;
	private static final long LEGACY_KEY_SEED = 600;
	private static final String CHARSET_NAME = "UTF-8";
	/* Placeholder for the 128-byte XOR key table. */
	private static final byte[] ENCODE_TABLE = new byte[128];

	private static long getKeySeed() {
		return 600;
	}

	/**
	 * Seeds below 600 index the table directly; any other seed shifts the index by 32 with
	 * wrap-around, so i=100 reads entry 4.
	 */
	private static byte lookupTableByte(long k, int i) {
		CrystalAssert.ASSERT(i >= 0 && i < ENCODE_TABLE.length);
		if(k < 600) {
			return ENCODE_TABLE[i];
		}
		return ENCODE_TABLE[(i + 32) % ENCODE_TABLE.length];
	}

	static String decodeString(String s) {
		if (s == null || s.length() <= 0) {
			return "";
		}
		byte[] bytes = null;

		try {
			bytes = s.getBytes("UTF-8");
		} catch(UnsupportedEncodingException ex) {
			// After the assertion, decoding falls back to the platform charset and carries on.
			CrystalAssert.ASSERT(false, (new StringBuilder()).append(ex.getMessage()).append("UTF-8").toString());
			bytes = s.getBytes();
		}
		// This is only asserted; without the marker, unpackRecords still runs, and a bad length or
		// a byte outside 48..111 yields an empty result.
		CrystalAssert.ASSERT(bytes[0] == 122);
		// Starts at offset 1 to step over the marker byte.
		byte[] unpacked = unpackRecords(bytes, 1);
		if (unpacked == null) {
			return "";
		}
		// The unpacked array is exactly the stored length, so no padding bytes reach the XOR step.
		bytes = reverseKeyStream(unpacked, unpacked.length, getKeySeed());
		if (bytes == null) {
			return "";
		} else {
			return CrystalStringEncoder.staticDecodeLEUnicodeString(bytes, 0, bytes.length, null);
		}
	}

	static String encodeString(String s) {
		if (s == null || s.length() <= 0) {
			return "";
		}
		byte[] bytes = CrystalStringEncoder.encodeStringAsLEUnicode(s);
		if (bytes == null) {
			return "";
		}
		// The byte count is s.length()*2, two bytes for each UTF-16 unit.
		bytes = applyKeyStream(bytes, s.length() * 2, getKeySeed());
		bytes = packRecords(bytes);
		if (bytes == null) {
			return "";
		}
		try {
			// Every packed byte is either the marker or in 48..111, all single-byte in UTF-8, so
			// the result has one char per packed byte.
			return new String(bytes, "UTF-8");
		} catch(UnsupportedEncodingException ex) {
			CrystalAssert.ASSERT(false, (new StringBuilder()).append(ex.getMessage())
					.append("UTF-8").toString());
		}
		return new String(bytes);
	}

	private static byte[] reverseKeyStream(byte[] source, int i, long l) {
		byte[] decoded = new byte[i];
		System.arraycopy(source, 0, decoded, 0, i);
		for (int index = 0; index < decoded.length; ++index) {
			int lookupIdx;
			lookupIdx = 10 + (index + 1) % 43 + 19 * (index / 43);
			/* Wraps a negative index into the table range. */
			for (; lookupIdx < 0; lookupIdx += ENCODE_TABLE.length) {
			}
			lookupIdx %= ENCODE_TABLE.length;
			// XORs with the same table byte that applyKeyStream used at this position, which
			// restores the original byte.
			decoded[index] = (byte) ~(~((long) lookupTableByte(l, lookupIdx) ^ (long) decoded[index]));
		}
		return decoded;
	}

	private static byte[] applyKeyStream(byte[] source, int i, long l) {
		byte[] encoded = new byte[i];
		System.arraycopy(source, 0, encoded, 0, i);
		for (int index = 0; index < encoded.length; ++index) {
			int lookupIdx;
			// The index depends on position: index 0 gives 10+1+0=11, index 42 gives 10+0+0=10,
			// index 43 gives 10+1+19=30, and the result is then reduced modulo the table length.
			lookupIdx = 10 + (index + 1) % 43 + 19 * (index / 43);
			/* Wraps a negative index into the table range. */
			for (; lookupIdx < 0; lookupIdx += ENCODE_TABLE.length) {
			}
			lookupIdx %= ENCODE_TABLE.length;
			// XOR with a fixed byte is its own inverse, so reverseKeyStream restores the input
			// using the same index sequence.
			encoded[index] = (byte) ((long) lookupTableByte(l, lookupIdx) ^ (long) encoded[index]);
		}
		return encoded;
	}

	private static byte[] unpackRecords(byte[] encodedRecords, int start) {
		int offset = start;
		// remaining counts every byte after the marker, including the header group.
		int remaining = encodedRecords.length - offset;
		if (!isValidGroup(encodedRecords, offset)) {
			return null;
		}
		int written = 0;
		byte[] header = new byte[3];
		written = decodeGroup(encodedRecords, offset, header, 0);
		offset += 4;
		// The header decodes to a big-endian 24-bit length; header bytes 0, 0, 5 give 5.
		int length = ((header[0] & 0xff) << 16) | ((header[1] & 0xff) << 8)
				| (header[2] & 0xff);
		// The packed size must match exactly: a length of 5 needs 12 bytes, a 4-byte header plus
		// two groups.
		if (remaining != encodedLength(length)) {
			return null;
		}
		byte[] result = new byte[length];
		written = 0;
		for (; offset < encodedRecords.length; offset += 4) {
			if (!isValidGroup(encodedRecords, offset)) {
				return null;
			}
			// decodeGroup stops writing at result.length, which drops the zero padding in the last
			// group.
			written = decodeGroup(encodedRecords, offset, result, written);
		}

		return result;
	}

	private static int lowWord(int i) {
		return i & 0xffff;
	}

	private static int highWord(int i) {
		return i >> 16;
	}

	private static byte lowByte(int i) {
		return (byte) (i & 0xff);
	}

	private static byte highByte(int i) {
		return (byte) (i >> 8);
	}

	private static byte[] packRecords(byte[] data) {
		int i = 0;
		int len = data.length;
		// One extra byte for the marker, so 5 data bytes give 1+12=13 bytes.
		byte[] result = new byte[encodedLength(len) + 1];
		int pos = 0;
		result[pos++] = 122;
		byte[] temp = new byte[3];
		// The length must fit in 24 bits to go into the three header bytes.
		CrystalAssert.ASSERT(highByte(highWord(len)) == 0);
		temp[0] = lowByte(highWord(len));
		temp[1] = highByte(lowWord(len));
		temp[2] = lowByte(lowWord(len));
		pos = encodeGroup(temp, 0, result, pos);
		// Packs whole three-byte groups only; with len 5 the loop runs once, for i=0, and leaves
		// i=3.
		for (i = 0; i < len - 2; i += 3) {
			pos = encodeGroup(data, i, result, pos);
		}
		CrystalAssert.ASSERT(len - i < 3);
		// A tail of one or two bytes is zero-padded to three in temp and packed as the last group.
		if (len - i > 0) {
			for (int j = 0; j < temp.length; ++j) {
				temp[j] = 0;
			}
			System.arraycopy(data, i, temp, 0, len - i);
			encodeGroup(temp, 0, result, pos);
		}
		return result;
	}

	private static int encodedLength(int i) {
		int j = i + 2;
		// Rounds up to whole three-byte groups at four bytes each, plus four for the length
		// header; i=4 gives (6/3)*4+4=12.
		int k = (j / 3) * 4;
		k += 4;
		return k;
	}

	private static int encodeGroup(byte[] source, int i, byte[] target, int j) {
		int k = j;
		int lowBits = 63;
		int nibble = 15;
		int base = 48;
		// Needs three readable source bytes; with fewer, it only asserts and returns j without
		// writing anything.
		if (i + 2 < source.length) {
			if (k < target.length) {
				// The output bytes are: the low six bits of source byte 0; bits 6-7 of byte 0 in
				// bits 4-5 together with the low nibble of byte 1; the high nibble of byte 1 with
				// bits 6-7 of byte 2 in bits 4-5; and the low six bits of byte 2. Each then has 48
				// added.
				target[k] = (byte) (source[i + 0] & lowBits);
				target[k++] += base;
			}
			if (k < target.length) {
				// The shift sign-extends the byte, but the mask of 48 keeps only what were its
				// bits 6-7.
				target[k] = (byte) ((source[i + 0] >> 2) & base);
				target[k] |= (byte) (source[i + 1] & nibble);
				target[k++] += base;
			}
			if (k < target.length) {
				target[k] = (byte) ((source[i + 1] >> 4) & nibble);
				target[k] |= (byte) ((source[i + 2] >> 2) & base);
				target[k++] += base;
			}
			if (k < target.length) {
				target[k] = (byte) (source[i + 2] & lowBits);
				target[k++] += base;
			}
		} else {
			CrystalAssert.ASSERT(false, "Nothing left to read");
		}
		return k;
	}

	private static int decodeGroup(byte[] source, int j, byte[] target, int k) {
		int l = k;
		int nibble = 15;
		int base = 48;
		int first;
		int second;
		int third;
		int fourth;
		if (j + 3 < source.length) {
			// Subtracting 48 recovers the six-bit values that encodeGroup wrote.
			first = (source[j + 0] - base);
			second = (source[j + 1] - base);
			third = (source[j + 2] - base);
			fourth = (source[j + 3] - base);
			if (l < target.length) {
				// Shifting bits 4-5 of the second value up by 2 puts bits 6-7 back onto the first
				// byte; the other two bytes mirror encodeGroup in the same way.
				target[l++] = (byte) ((first) | ((second & base) << 2));
			}
			if (l < target.length) {
				target[l++] = (byte) ((second & nibble) | ((third & nibble) << 4));
			}
			if (l < target.length) {
				target[l++] = (byte) ((fourth) | ((third & base) << 2));
			}
		} else {
			CrystalAssert.ASSERT(false, "Nothing left to read");
		}
		return l;
	}

	private static boolean isValidGroup(byte[] data, int i) {
		int mask = 192;
		// Each of the four bytes must be in 48..111, since after subtracting 48 bits 6 and up
		// (mask 192) must be clear; negative bytes fail this. The check reads data[i] to
		// data[i+3].
		return ((data[i + 0] - 48) & mask) == 0
				&& ((data[i + 1] - 48) & mask) == 0
				&& ((data[i + 2] - 48) & mask) == 0
				&& ((data[i + 3] - 48) & mask) == 0;
	}
}
