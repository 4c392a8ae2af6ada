package com.torvevia.priterio.viewer.core;

/**
 *  An InputStream that reads TSLV-formatted records.
 */

class TSLVStream extends java.io.DataInputStream
{
	private static final int	READ_CHUNK_SIZE	= 65536;

	public TSLVStream(java.io.InputStream in)
	{
		super(in);
	}

	public final boolean readRecord(TSLVRecord record) throws java.io.IOException
	{
		// Try to read the tag
		try
		{
			// Only an end of stream before a tag counts as a clean end; a short read after this
			// throws.
			record.rawTag = readUnsignedShort();
		}
		catch (java.io.EOFException e)
		{
			return false;
		}

		// Determine the field lengths, and if the tag includes schema or other flags
		int lengthFlagMask = record.rawTag & 0xC000;
		int lengthFlag;
		lengthFlag = lengthFlagMask >> 14;
		boolean hasSchema = (record.rawTag & 0x2000) != 0;
		boolean hasMatchesServerTagset = (record.rawTag & 0x1000) != 0;
		boolean hasNoLoad = (record.rawTag & 0x0800) != 0;
		boolean hasOtherFlags = (record.rawTag & 0x0400) != 0;
		// With 0x0400 set, the low ten bits are flags and the real tag follows as a short.
		if (hasOtherFlags)
		{
			record.tag = readUnsignedShort();
			record.otherFlags = record.rawTag & 0x03FF;
		}
		else
		{
			record.tag = record.rawTag & 0x03FF;
			record.otherFlags = 0;
		}
		// -1 means no schema.
		record.schema = hasSchema ? readUnsignedShort() : -1;

		// Read the value length
		int length = 0;
		switch (lengthFlag)
		{
		case 0:
			length = 0;
			break;
		case 1:
			length = readUnsignedByte();
			break;
		case 2:
			length = readUnsignedShort();
			break;
		case 3:
			length = readInt();
			break;
		}
		// Only a four-byte length with its high bit set can be negative.
		if (length < 0)
			return false;

		// Read the value
		if (length == 0)
			record.setValue(null, false, false);
		else
		{
			byte[] value = readValue(length);
			record.setValue(value, hasNoLoad, hasMatchesServerTagset);
		}
		return true;
	}

	// Read the value in chunks, so that storage grows only as the bytes arrive
	private byte[] readValue(int length) throws java.io.IOException
	{
		// Larger values are read in 64 KiB chunks, so a large declared length is not allocated
		// before its bytes arrive. A stream that ends early throws EOFException.
		if (length <= READ_CHUNK_SIZE)
		{
			byte[] value = new byte[length];
			readFully(value, 0, value.length);
			return value;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(READ_CHUNK_SIZE);
		byte[] buffer = new byte[READ_CHUNK_SIZE];
		int remaining = length;
		while (remaining > 0)
		{
			int n = Math.min(remaining, buffer.length);
			readFully(buffer, 0, n);
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
