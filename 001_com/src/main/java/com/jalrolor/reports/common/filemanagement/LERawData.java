/*
 * Static helpers that read and write primitives in little-endian order directly in a byte array at
 * a given offset, with only Java's own array index checks. Getters and putters come in matching
 * widths, and the byte at offset always holds the least significant bits.
 */
package com.jalrolor.reports.common.filemanagement;

public final class LERawData
{
	public static final int getByte(byte[] buffer, int offset)
	{
		// Sign-extended: byte 0x80 returns -128, where getUnsignedByte returns 128.
		return buffer[offset];
	}

	public static final int getUnsignedByte(byte[] buffer, int offset)
	{
		return buffer[offset] & 0xff;
	}

	public static final int getShort(byte[] buffer, int offset)
	{
		// The high byte is left unmasked so it carries the sign: FF FF gives 255 + (-1 << 8) = -1,
		// while 34 12 gives 0x1234.
		return (buffer[offset] & 0xff)
			+ ((buffer[offset + 1]) << 8);
	}

	public static final int getUnsignedShort(byte[] buffer, int offset)
	{
		// Both bytes are masked, so FF FF gives 65535.
		return (buffer[offset] & 0xff)
			+ ((buffer[offset + 1] & 0xff) << 8);
	}

	public static final int getInt(byte[] buffer, int offset)
	{
		// Byte 3 shifts into the sign bit, so FF FF FF FF gives -1.
		return (buffer[offset] & 0xff)
			+ ((buffer[offset + 1] & 0xff) << 8)
			+ ((buffer[offset + 2] & 0xff) << 16)
			+ ((buffer[offset + 3] & 0xff) << 24);
	}
	
	public static final long getUnsignedInt(byte[] buffer, int offset)
	{
		// Widening to long before shifting keeps bit 31 from becoming a sign: FF FF FF FF gives
		// 4294967295.
		return (buffer[offset] & 0xff)
			+ ((long)(buffer[offset + 1] & 0xff) << 8)
			+ ((long)(buffer[offset + 2] & 0xff) << 16)
			+ ((long)(buffer[offset + 3] & 0xff) << 24);
	}

	public static final char getChar(byte[] buffer, int offset)
	{
		return (char)((buffer[offset] & 0xff)
			| ((buffer[offset + 1] & 0xff) << 8));
	}

	public static final float getFloat(byte[] buffer, int offset)
	{
        int bits = (buffer[offset] & 0xff)
            + ((buffer[offset + 1] & 0xff) << 8)
            + ((buffer[offset + 2] & 0xff) << 16)
            + ((buffer[offset + 3] & 0xff) << 24);
            
                                
		// Reinterprets the assembled bits as an IEEE 754 float; no numeric conversion takes place.
		return Float.intBitsToFloat(bits);
	}

	public static final double getDouble(byte[] buffer, int offset)
	{
		// Each byte is widened to long before shifting, because an int shift by 32 or more would
		// wrap modulo 32.
		long bits = (buffer[offset] & 0xff)
			+ ((long)(buffer[offset + 1] & 0xff) << 8)
			+ ((long)(buffer[offset + 2] & 0xff) << 16)
			+ ((long)(buffer[offset + 3] & 0xff) << 24)
			+ ((long)(buffer[offset + 4] & 0xff) << 32)
			+ ((long)(buffer[offset + 5] & 0xff) << 40)
			+ ((long)(buffer[offset + 6] & 0xff) << 48)
			+ ((long)(buffer[offset + 7] & 0xff) << 56);

		return Double.longBitsToDouble(bits);
	}
	
	public static final void putByte(int v, byte[] buffer, int offset)
	{
		// Keeps only the low 8 bits: 300 stores 44.
		buffer[offset] = (byte) v;
	}

	public static final void putUnsignedByte(int v, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) (v & 0xff);
	}

	public static final void putShort(int v, byte[] buffer, int offset)
	{
		// Low byte first: 0x1234 stores 34, then 12; bits above 16 are dropped.
		buffer[offset] = (byte) (v & 0xff);
		buffer[offset + 1] = (byte) ((v>>8) & 0xff);
	}

	public static final void putUnsignedShort(int v, byte[] buffer, int offset)
	{
		// Produces the same bytes as putShort; getShort and getUnsignedShort differ only in how
		// they read them back.
		buffer[offset] = (byte) (v & 0xff);
		buffer[offset + 1] = (byte) ((v>>8) & 0xff);
	}

	public static final void putInt(int v, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) (v & 0xff);
		buffer[offset + 1] = (byte) ((v>>8) & 0xff);
		buffer[offset + 2] = (byte) ((v>>16) & 0xff);
		buffer[offset + 3] = (byte) ((v>>24) & 0xff);
	}

	public static final void putLongAsInt(long v, byte[] buffer, int offset)
	{
		// Stores only the low 32 bits of the long, in the layout that getInt and getUnsignedInt
		// read.
		buffer[offset] = (byte) (v & 0xff);
		buffer[offset + 1] = (byte) ((v>>8) & 0xff);
		buffer[offset + 2] = (byte) ((v>>16) & 0xff);
		buffer[offset + 3] = (byte) ((v>>24) & 0xff);
	}

	public static final void putChar(char v, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) (v & 0xff);
		buffer[offset + 1] = (byte) ((v>>8) & 0xff);
	}

	public static final void putFloat(float v, byte[] buffer, int offset)
	{
        // floatToIntBits maps every NaN to one canonical bit pattern before the bytes are stored.
        int i = Float.floatToIntBits(v);
        
		buffer[offset] = (byte) (i & 0xff);
		buffer[offset + 1] = (byte) ((i >> 8) & 0xff);
		buffer[offset + 2] = (byte) ((i >> 16) & 0xff);
		buffer[offset + 3] = (byte) ((i >> 24) & 0xff);
	}

	public static final void putDouble(double v, byte[] buffer, int offset)
	{
		// doubleToLongBits likewise stores every NaN as one canonical pattern.
		long l = Double.doubleToLongBits(v);
		
		buffer[offset] = (byte) (l & 0xff);
		buffer[offset + 1] = (byte) ((l >> 8) & 0xff); 
		buffer[offset + 2] = (byte) ((l >> 16) & 0xff);
		buffer[offset + 3] = (byte) ((l >> 24) & 0xff);
		buffer[offset + 4] = (byte) ((l >> 32) & 0xff);
		buffer[offset + 5] = (byte) ((l >> 40) & 0xff);
		buffer[offset + 6] = (byte) ((l >> 48) & 0xff);
		buffer[offset + 7] = (byte) ((l >> 56) & 0xff);
	}
		
}
