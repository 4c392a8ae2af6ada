package com.torvevia.reports.reportdatainterface.JNIStub;

import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

/**
 * Class for encoding a CrystalValue into a byte[] object. The value is also
 * written in a network byte order.
 * <p>
 * A buffer that is too small is reported through negative return codes
 * rather than exceptions.
 */
/* package */
class ValueEncoder
{
	/**
	 * Value used to signal that the buffer is full.
	 */
	static final int OVERFLOW = -1;

	/*
	 *Value used to signal that the buffer is full but that it may have room
	 * for a different value if it was smaller.
	 */
	static final int NO_ROOM = -2;
	/**
	 * Same value as NO_ROOM.
	 */
	static final int NO_ROOM_LIMIT = -2;

	/**
	 * Nr of bytes used to represent various CrystalValue Objects.
	 * These are use to compute the length of an encoded value.
	 */
	static final int BOOLEAN_SIZE = 1;
	/**
	 * Chars are written as UTF-16 code units, two bytes each, high byte first.
	 */
	static final int CHAR_SIZE    = 2;
	static final int INT_SIZE     = 4;
	static final int LONG_SIZE    = 8;
	static final int DOUBLE_SIZE  = 8;

	/**
	 * Encode a boolean value.
	 * <p>
	 * @return 1 if successful and OVERFLOW otherwise.
	 */
	static int encode (final byte[] buffer, final int offset, final boolean value)
	{
		final int encodeNBytes = BOOLEAN_SIZE;
		// Every encoder checks the bounds before writing, so an OVERFLOW result leaves the buffer
		// as it was.
		if (offset + encodeNBytes > buffer.length)
		{
			return OVERFLOW;
		}
		buffer[offset] = value ? (byte)1 : (byte)0;
		return encodeNBytes;
	}

	/**
	 * Encode an int value.
	 * <pre>
	 * Value is encoded in the following order:
	 * 1. byte 1:  Most significant, bits (24-31) of the 32bit int.
	 * 2. byte 2:  bits (16-23).
	 * 3. byte 3:  bits (8-15).
	 * 4. byte 4:  Least significant, bits (0-7).
	 * </pre>
	 * <p>
	 * @return 4 (the number of bytes encoded) if successful and OVERFLOW otherwise.
	 */
	static int encode (final byte[] buffer, final int offset, final int value)
	{
		final int encodeNBytes = INT_SIZE;
		if (offset + encodeNBytes > buffer.length)
		{
			return OVERFLOW;
		}
		int index = offset;
		// The unsigned shift plus the mask keep one byte each; the (byte)0x0ff mask sign-extends
		// to -1, so only the (byte) cast cuts the result to 8 bits.
		buffer[index] = (byte)(value >>> 24 & (byte)0x0ff);
		buffer[index+1] = (byte)(value >>> 16 & (byte)0x0ff);
		buffer[index+2] = (byte)(value >>> 8 & (byte)0x0ff);
		buffer[index+3] = (byte)(value >>> 0 & (byte)0x0ff);
		return encodeNBytes;
	}

	/**
	 * Encode a long value.
	 * <pre>
	 * Value is encoded in the following order:
	 * 1. byte 1:  value / 256^7 % 256 (Most significant)
	 * 2. byte 2:  value / 256^6 % 256
	 * 3. byte 3:  value / 256^5 % 256
	 * 4. byte 4:  value / 256^4 % 256
	 * 5. byte 5:  value / 256^3 % 256
	 * 6. byte 6:  value / 256^2 % 256
	 * 7. byte 7:  value / 256^1 % 256
	 * 8. byte 8:  value / 256^0 % 256 (Least significant)
	 * </pre>
	 * <p>
	 * @return 8 (the number of bytes encoded) if successful and OVERFLOW otherwise.
	 */
	static int encode (final byte[] buffer, final int offset, final long value)
	{
		final int encodeNBytes = LONG_SIZE;
		if (offset + encodeNBytes > buffer.length)
		{
			return OVERFLOW;
		}
		/* Process unsigned bytes from left to right. */
		int index = offset;
		// The (byte)0xff mask widens to all ones, so the cast alone picks the low 8 bits. Example:
		// 0x0102030405060708L gives the bytes 01 through 08.
		buffer[index++] = (byte)((value >>> 56) & (byte)0xff);
		buffer[index++] = (byte)((value >>> 48) & (byte)0xff);
		buffer[index++] = (byte)((value >>> 40) & (byte)0xff);
		buffer[index++] = (byte)((value >>> 32) & (byte)0xff);
		buffer[index++] = (byte)((value >>> 24) & (byte)0xff);
		buffer[index++] = (byte)((value >>> 16) & (byte)0xff);
		buffer[index++] = (byte)((value >>>  8) & (byte)0xff);
		buffer[index++] = (byte)((value >>>  0) & (byte)0xff);
		return encodeNBytes;
	}

	/**
	 * Encode a double value.
	 * <p>
	 * @return 8 (the number of bytes encoded) if successful and OVERFLOW otherwise.
	 */
	static int encode (final byte[] buffer, final int offset, final double value)
	{
		// Raw bits keep the exact NaN bit pattern; the result is IEEE 754 big-endian, 8 bytes.
		final long longBits = Double.doubleToRawLongBits(value);
		return encode(buffer, offset, longBits);
	}

	/**
	 * Encode a string value.
	 * <p>
	 * @param value This must not be null as it is not verified.
	 * <p>
	 * @return the number of bytes encoded if the entire string was encoded,
	 *         NO_ROOM if the encoded string would exceed limit and
	 *         OVERFLOW otherwise.
	 */
	static int encode (final byte[] buffer,
	                   final int offset,
	                   final String value,
	                   final int limit)
	{
		// the header holds the length of the string that will be encoded
		final int headerNBytes = INT_SIZE;
		final int stringLength = value.length();
		// Example: "abc" takes 4 + 3*2 = 10 bytes. The length prefix counts chars, not bytes.
		final int encodeNBytes = headerNBytes + stringLength * CHAR_SIZE;
		// The limit is checked before the buffer, so a value over the limit gives NO_ROOM even
		// when the buffer would also overflow.
		if (encodeNBytes > limit)
		  {
			return NO_ROOM;
		  }
		if (offset + encodeNBytes > buffer.length)
		{
			return OVERFLOW;
		}
		// The header is always 4 bytes here, because the range check above already covered it.
		final int length = encode(buffer, offset, stringLength);
		int i = offset + length;
		for (int ii = 0; ii < stringLength; ii++)
		{
			final char ch = value.charAt(ii);
			buffer[i++] = (byte)(ch >>> 8 & (byte)0xff);
			buffer[i++] = (byte)(ch >>> 0 & (byte)0xff);
		}
		return encodeNBytes;
	}

	/**
	 * Encode a BinaryValue value. The number of bytes written will be
	 * BinaryValue.getLength() + INT_SIZE. The first 4 bytes written are the
	 * length of the binary value.
	 * <p>
	 * @param value This must not be null as it is not verified.
	 * <p>
	 * @return the number of bytes encoded if the entire value was encoded,
	 *         NO_ROOM if the encoded value would exceed limit and
	 *         OVERFLOW otherwise.
	 */
	static int encode (final byte[] buffer,
	                   final int offset,
	                   final BinaryValue value,
	                   final int limit)
	{
		final int length = value.getLength();
		// Example: 5 bytes of data take 9 bytes in total, with the data starting right after the
		// 4-byte length.
		final int encodeNBytes = INT_SIZE + length;
		if (encodeNBytes > limit)
		{
			return NO_ROOM;
		}
		if (offset + encodeNBytes > buffer.length)
		{
			return OVERFLOW;
		}
		final int lengthEncoded = encode(buffer, offset, length);
		// Bytes are copied from index 0 of the value straight into the buffer after the length
		// prefix.
		value.getBytes(0, buffer, offset + lengthEncoded, length);
		return encodeNBytes;
	}

	/**
	 * Converts a CrystalValue to a byte[] and writes it to buffer.
	 * <p>
	 * @param value Must not be null as this will not be verified.
	 * <p>
	 * @return the number of bytes written, or a negative code (OVERFLOW or
	 *         NO_ROOM) if the value could not be written.
	 */
	static int encode (final byte[] buffer,
	                   final int offset,
	                   final CrystalValue value,
	                   final int limit)
	{
		final int encodeNBytes;
		// Only the string and binary branches apply the limit; fixed-size values can give OVERFLOW
		// but never NO_ROOM.
		if (value instanceof StringValue)
			encodeNBytes = encode(buffer, offset, ((StringValue)value).getString(), limit);
		else if (value instanceof NumericValue)
			encodeNBytes = encode(buffer, offset, ((NumericValue)value).getDouble());
		else if (value instanceof BooleanValue)
			encodeNBytes = encode(buffer, offset, ((BooleanValue)value).getBoolean());
		else if (value instanceof DateTimeValue)
		{
			final DateTimeValue dateTimeValue = (DateTimeValue)value;
			final int date = dateTimeValue.getDateValue().getCRDate();
			final int time = dateTimeValue.getTimeValue().getCRTime();
			// A date-time takes 8 bytes: the date int first, then the time int.
			final int dateNBytes = encode(buffer, offset, date);
			if (dateNBytes < 0)
			  {
				// If the time part fails, the date bytes may already be written; the caller then
				// treats the whole value as failed.
				return dateNBytes;
			  }
			int timeNBytes = encode(buffer, offset + dateNBytes, time);
			if (timeNBytes < 0)
			  {
				return timeNBytes;
			  }
			encodeNBytes = dateNBytes + timeNBytes;
		}
		else if (value instanceof TimeValue)
			encodeNBytes = encode(buffer, offset, ((TimeValue)value).getCRTime());
		else if (value instanceof DateValue)
			encodeNBytes = encode(buffer, offset, ((DateValue)value).getCRDate());
		else if (value instanceof ColourValue)
			encodeNBytes = encode(buffer, offset, ((ColourValue)value).getColorRef());
		else if (value instanceof BinaryValue)
			encodeNBytes = encode(buffer, offset, (BinaryValue)value, limit);
		else
			throw new java.lang.IllegalArgumentException("Programming error, the value type is not supported!");
		return encodeNBytes;
	}
}
