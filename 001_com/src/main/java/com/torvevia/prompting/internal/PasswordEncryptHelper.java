package com.torvevia.prompting.internal;

public final class PasswordEncryptHelper {

	private static final int SECONDARY_KEY 	= 514 ;
	private static final int PRIMARY_KEY = 800;
	private static final int KEY_THRESHOLD = 600;

	// cipher lookup table, 128 entries (placeholder values)
	private static final int[] g_table = new int[128];

	private final static int lookup_table(int k, int idx) {
		return (k < KEY_THRESHOLD) ? g_table[idx] : g_table[(idx + 32) % 128];
	}

	
	/**
	 * is the data pointed by bytes[startIndex] an encoded quadruplet ?
	 */
	private static boolean isEncodedQuad(byte[] bytes, int startIndex) {
		final int tst = 0xC0;
		if ((0xFF & (bytes[0 + startIndex] - 0x30) & tst) != 0)
			return false;
		if ((0xFF & (bytes[1 + startIndex] - 0x30) & tst) != 0)
			return false;
		if ((0xFF & (bytes[2 + startIndex] - 0x30) & tst) != 0)
			return false;
		if ((0xFF & (bytes[3 + startIndex] - 0x30) & tst) != 0)
			return false;
		return true;
	}

	/**
	 * returns the size of the targeted bytes array once encoded
	 * @param inputSize
	 */
	private static int encodedLength(int inputSize) {

		int outsize = inputSize;
		outsize += 2;
		outsize /= 3;
		outsize *= 4; // 3 bytes divides into 4, 6 bits each (which goes into 8
		// bit containers eventually)
		outsize += 40 / 10;
		return outsize;
	}

	/**
	 * transform triplet of bytes to quadruplet of bytes encoded
	 * @param source 
	 * @param sourceIndex offset in the @param source tab
	 * @param dest 
	 * @param destIndex offset in the @param dest tab
	 */
	private static byte[] encodeTriplet(byte[] source, int sourceIndex,
			byte[] dest, int destIndex) {
		/*
		 * let's call the two 1st bytes in 'source' x and y : byte 1st byte : xx
		 * xxxxxx byte 2nd byte : yy yyyyyy byte delim : 11 111111
		 */
		dest[0 + destIndex] = (byte) (0x3F & source[0 + sourceIndex]);
		dest[1 + destIndex] = (byte) (0x30 & (source[0 + sourceIndex] >> 2));
		dest[1 + destIndex] |= (byte) (0x0F & source[1 + sourceIndex]);
		dest[2 + destIndex] = (byte) (0x0F & (source[1 + sourceIndex] >> 4));
		dest[2 + destIndex] |= (byte) (0x30 & (source[2 + sourceIndex] >> 2));
		dest[3 + destIndex] = (byte) (0x3F & source[2 + sourceIndex]);

		dest[0 + destIndex] += 0x30;
		dest[1 + destIndex] += 0x30;
		dest[2 + destIndex] += 0x30;
		dest[3 + destIndex] += 0x30;

		return dest;
	}

	/**
	 * transform an encoded quadruplet of bytes to a decoded triplet of bytes
	 * @param source
	 * @param sourceIndex
	 * @param dest
	 * @param destIndex
	 */
	private static final byte[] decodeQuad(byte[] source, int sourceIndex,
			byte[] dest, int destIndex) {
		
		final int low_mask = 0x0F;
		final int high_mask = 0x30;

		/*
		 * copy the quadruplet so the source stays untouched
		 */
		final byte[] q = new byte[4];
		for (int i = 0; i < 4; i++)
			q[i] = source[i + sourceIndex];
		/*
		 * now we will work on the new array
		 */
		q[0] -= 0x30;
		q[1] -= 0x30;
		q[2] -= 0x30;
		q[3] -= 0x30;

		dest[0 + destIndex] = (byte) (q[0] | (high_mask & q[1]) << 2);
		dest[1 + destIndex] = (byte) ((low_mask & q[1]) | ((low_mask & q[2]) << 4));
		dest[2 + destIndex] = (byte) (((high_mask & q[2]) << 2) | q[3]);

		return dest;
	}

	/**
	 * transform an encoded quadruplet of bytes to a decoded triplet of shorts
	 * @param input 
	 * @param index
	 * @param quadruplet
	 * @param dest
	 * @return
	 */
	private static final short[] decodeQuadToShorts(byte[]input, int index, short[] quadruplet, int dest){
		
		final int low_mask = 0x0F;
		final int high_mask = 0x30;

		final short[] q=new short[4];
		for(int i=0;i<q.length;i++)
			q[i]=(short)input[i+index];
		
		q[0]-=0x30;
		q[1]-=0x30;
		q[2]-=0x30;
		q[3]-=0x30;

		quadruplet[0 + dest] = (short) (q[0] | (high_mask & q[1]) << 2);
		quadruplet[1 + dest] = (short) ((low_mask & q[1]) | ((low_mask & q[2]) << 4));
		quadruplet[2 + dest] = (short) (((high_mask & q[2]) << 2) | q[3]);

		return quadruplet;
	}
	
	/**
	 * encode the data present in @param converter.m_EncryptBytes
	 * @param converter
	 * @param index
	 */
	private static EncryptObjectHelper encodePayload(EncryptObjectHelper converter,
			int index) {
		// the first triplet holds the number of bytes encoded,
		// the payload follows as [xxxxxx][xxxxyyyy][yyzzzzzz] groups
		final byte[] quadruplet = new byte[3];

		int in_size = converter.m_EncryptBytes.length;

		int enc_size = encodedLength(in_size);
		quadruplet[0] = ByteHelper.LOBYTE(ByteHelper.HIWORD(in_size));
		quadruplet[1] = ByteHelper.HIBYTE(ByteHelper.LOWORD(in_size));
		quadruplet[2] = ByteHelper.LOBYTE(ByteHelper.LOWORD(in_size));
		// we leave the 2 msb of the char void...and rely on the reading func to
		// ignore them

		if (converter.m_OutLength < enc_size) {
			converter.m_OutLength = enc_size;
			converter.m_Res = false;
			return converter;
		}
		// we encode the already formatted quadruplet
		converter.m_EncryptedBytes = encodeTriplet(quadruplet, 0,
				converter.m_EncryptedBytes, 0 + index);
		index += 4;
		// we encode the rest of the pload
		int q;
		for (q = 0; q < in_size - 2; q += 3) {
			converter.m_EncryptedBytes = encodeTriplet(converter.m_EncryptBytes,
					q, converter.m_EncryptedBytes, index);
			index += 4;
		}
		// one or two chars remaining
		// we will manually push all the remaining bits in a dummy triplet,
		// before calling encodeTriplet
		quadruplet[0] = 0x00;
		quadruplet[1] = 0x00;
		quadruplet[2] = 0x00;
		int size_triplet = in_size - q;
		if (size_triplet != 0) {
			// copy last bits
			for (int i = 0; i < in_size - q; i++)
				quadruplet[i] = converter.m_EncryptBytes[i + q];
			converter.m_EncryptedBytes = encodeTriplet(quadruplet, 0,
					converter.m_EncryptedBytes, index);
		}

		converter.m_OutLength = enc_size;
		converter.m_Res = true;
		return converter;
	}

	/**
	 * try to decode @param converter.m_EncryptedBytes
	 * @param converter
	 * @param index
	 */
	private static EncryptObjectHelper decodeEncodedPayload(EncryptObjectHelper converter,
			int index) {

		int size = converter.m_EncryptedBytes.length;

		short[] quadruplet = new short[3];

		if (!isEncodedQuad(converter.m_EncryptedBytes, index)) {
			converter.m_OutLength = 0;
			converter.m_Res = false;
			return converter;
		}
		
		final short[] targ = decodeQuadToShorts(converter.m_EncryptedBytes, index, quadruplet, 0);
		
		int in_size = (targ[0] << 16) | (targ[1] << 8) | targ[2];
	
		// we verify that the claimed payload size is the most likely one for the
		// given data size
		if (converter.m_EncryptedBytes.length - index != encodedLength(in_size)) {
			converter.m_OutLength = 0;
			converter.m_Res = false;
			return converter;
		}

		if (converter.m_OutLength < in_size + 3) {

			converter.m_OutLength = in_size + 3;
			converter.m_Res = false;
			return converter;
		}

		int i = 4;
		int j;
		for (j = 0; i + index < size; i += 4, j += 3) {
			if (!isEncodedQuad(converter.m_EncryptedBytes, i + index)) {

				converter.m_OutLength = 0;
				converter.m_Res = false;
				return converter;
			}

			converter.m_EncryptBytes = decodeQuad(converter.m_EncryptedBytes,
					i + index, converter.m_EncryptBytes, j);
		}

		converter.m_OutLength = in_size;
		converter.m_Res = true;

		return converter;
	}

	/**
	 * transform @param converter.m_EncryptBytes to @param converter.m_EncryptedBytes with @param b as key
	 * @param converter
	 * @param b
	 */
	private static EncryptObjectHelper applyTableCipherCopy(EncryptObjectHelper converter, int b) {
		
		final byte[] data1 = converter.m_EncryptedBytes;
		final byte[] data2 = converter.m_EncryptBytes;

		// we copy data1 iff data1 is not data2
		if (data1 != data2)
			for (int i = 0; i < data2.length; i++)
				data1[i] = data2[i];

		final int offset = 10;
		for (int idx = 0; idx < data2.length; idx++) {
			int g_idx = (idx + 1) % 43 + 19 * (idx / 43) + offset;
			while (g_idx < 0)
				g_idx += 128;

			data1[idx] = (byte) (data1[idx] ^ (byte) (0xFF & lookup_table(b, g_idx % 128)));
		}

		return converter;
	}

	/**
	 * entry point
	 * try to transform @param converter.m_EncryptedBytes to @param converter.m_EncryptBytes
	 * @param converter
	 */
	public static EncryptObjectHelper decryptPasswordDB(EncryptObjectHelper converter) {

		final byte[] data = converter.m_EncryptedBytes;

		if (data == null || data.length == 0) {
			converter.m_Res = false;
			converter.m_EncryptBytes = new byte[0];
			return converter;
		}

		final int outL = converter.m_OutLength;

		EncryptObjectHelper returnEncryptResult = null;
		// if the data begins by this char, we might have a conflicting pwd, so
		// we try it first
		if (data[0] == 0x7A) {
			
			returnEncryptResult = decodeEncodedPayload(converter, 1);
			
			if (returnEncryptResult.m_Res) {
				returnEncryptResult = applyTableCipher(returnEncryptResult, PRIMARY_KEY,true);
				return returnEncryptResult;
			} else if (returnEncryptResult.m_OutLength != 0) {
				returnEncryptResult.m_Res = false;
				return returnEncryptResult;
			}
		}
		returnEncryptResult = decodeEncodedPayload(converter, 0);
		if (returnEncryptResult.m_Res) {
			returnEncryptResult = applyTableCipher(returnEncryptResult, SECONDARY_KEY,true);
			return returnEncryptResult;
		} else if (returnEncryptResult.m_OutLength != 0) {
			returnEncryptResult.m_Res = false;
			return returnEncryptResult;
		}

		if (outL < data.length) {
			converter.m_Res = false;
			converter.m_OutLength = data.length;
			return converter;
		}
		
		returnEncryptResult = applyTableCipher(converter, SECONDARY_KEY,false);
		returnEncryptResult.m_OutLength = data.length;
		return returnEncryptResult;
	}

	public static EncryptObjectHelper encryptPasswordDB(EncryptObjectHelper converter) {

		final byte[] data = converter.m_EncryptBytes;

		if (data == null || data.length == 0) {
			converter.m_Res = false;
			converter.m_EncryptedBytes = new byte[0];
			return converter;
		}

		if (converter.m_OutLength < encodedLength(data.length) + 4) {

			converter.m_Res = false;
			converter.m_OutLength = encodedLength(data.length) + 4;
			return converter;
		}

		final byte[] data1 = new byte[data.length];

		EncryptObjectHelper coder = new EncryptObjectHelper();
		coder.m_EncryptBytes = data;
		coder.m_EncryptedBytes = data1;

		coder = applyTableCipherCopy(coder, PRIMARY_KEY);
		// we prepend the encoded string with 0x7A, to know that it has been
		// encoded
		converter.m_EncryptedBytes[0] = 0x7A;
		converter.m_OutLength--;
		converter.m_EncryptBytes = coder.m_EncryptedBytes;

		converter = encodePayload(converter, 1);
		converter.m_OutLength++;

		return converter;
	}

	/**
	 * transform @param converter.m_EncryptBytes in place with @param b as key
	 * @param converter
	 * @param b
	 * @return
	 */
	private static EncryptObjectHelper applyTableCipher(EncryptObjectHelper converter, int b, boolean lookMore) {
		
		final int offset = 10;

		final byte[] data = converter.m_EncryptBytes;

		if (!lookMore) {
			int i;
			if (converter.m_EncryptedBytes.length < data.length)
				i = converter.m_EncryptedBytes.length;
			else
				i = data.length;

			for (int j = 0; j < i; j++)
				data[j] = converter.m_EncryptedBytes[j];
		}

		int limit;
		if (data.length < converter.m_OutLength)
			limit = data.length;
		else
			limit = converter.m_OutLength;
		for (int idx = 0; idx < limit; idx++) {
			int g_idx = (idx + 1) % 43 + 19 * (idx / 43) + offset;
			while (g_idx < 0)
				g_idx += 128;
			data[idx] = (byte) (~(~((byte) (0xFF & lookup_table(b,
					g_idx % 128))) ^ data[idx]));
		}
		return converter;
	}

	/**
	 * crypt tool
	 * @param in
	 */
	public static String decryptPassword(String in) {
		if (in == null)
			return null;

		EncryptObjectHelper coder = new EncryptObjectHelper();
		coder.m_EncryptedBytes = in.getBytes();

		coder.m_OutLength = 0;
		coder.m_EncryptBytes = new byte[0];

		coder = decryptPasswordDB(coder);

		if (coder.m_Res)			
			return new String(coder.m_EncryptBytes, 0, coder.m_OutLength);
		coder.m_EncryptBytes = new byte[coder.m_OutLength];
		coder = decryptPasswordDB(coder);
		return new String(coder.m_EncryptBytes, 0, coder.m_OutLength);
	}

	public static String encryptPassword(String in) {
		if (in == null)
			return null;

		EncryptObjectHelper coder = new EncryptObjectHelper();
		coder.m_EncryptBytes = in.getBytes();
		coder.m_OutLength = 0; // will be updated
		coder.m_EncryptedBytes = new byte[0];

		coder = encryptPasswordDB(coder);

		if (!coder.m_Res) {
			coder.m_EncryptedBytes = new byte[coder.m_OutLength];
			for (int i = 0; i < coder.m_EncryptedBytes.length; i++)
				coder.m_EncryptedBytes[i] = 0;

			coder = encryptPasswordDB(coder);
		}

		return new String(coder.m_EncryptedBytes).substring(0,
				coder.m_OutLength);
	}
}
