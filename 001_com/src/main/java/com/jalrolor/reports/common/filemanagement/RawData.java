/*
 * Encodes and decodes primitives at an offset in a byte array in big-endian order, most
 * significant byte first. Readers mask each lower byte with 255 so that its sign extension cannot
 * spill into higher bits, and the top byte keeps its sign where the result is signed. Floats and
 * doubles pass through their raw IEEE bit patterns using the int and long methods. No method
 * checks bounds, so an offset too close to the array end throws ArrayIndexOutOfBoundsException.
 */
package com.jalrolor.reports.common.filemanagement;

public final class RawData
{
    public static final int CHAR_FLAG = 1;
    public static final int BYTE_FLAG = 2;
    public static final int SHORT_FLAG = 4;
    public static final int LONG_FLAG = 8;
    public static final int INT_FLAG = 4;
    public static final int DOUBLE_FLAG = 8;
    public static final int WORD_FLAG = 2;
    public static final int BYTE_MASK = 255;
    public static final int SHORT_MASK = 65535;
    public static final long ALL_BITS = -1L;

    private RawData()
    {
    }

    public static int readSignedByte(byte[] data, int offset)
    {
        return data[offset];
    }

    public static int readUnsignedByte(byte[] data, int offset)
    {
        return 255 & data[offset];
    }

    public static int readShort(byte[] data, int offset)
    {
        // The top byte is left unmasked, so its sign carries: bytes FF FE give -2.
        return data[offset + 1] & 255 | data[offset] << 8;
    }

    public static int readUnsignedShort(byte[] data, int offset)
    {
        // Both bytes are masked, so the same bytes FF FE give 65534.
        return data[offset + 1] & 255 | (255 & data[offset]) << 8;
    }

    public static int readInt(byte[] data, int offset)
    {
        // Leaving the top byte unmasked is harmless here, because after the shift by 24 its sign
        // bit lands exactly in bit 31.
        return data[offset + 3] & 255 | (255 & data[offset + 2]) << 8 | (255 & data[offset + 1]) << 16 | data[offset] << 24;
    }

    public static long readUnsignedInt(byte[] data, int offset)
    {
        // Keeps only the low 32 bits: bytes FF FF FF FF give 4294967295 instead of -1.
        return (long)readInt(data, offset) & 4294967295L;
    }

    public static long readLong(byte[] data, int offset)
    {
        // Builds the high and low halves as readInt does; the low half is masked with 4294967295L
        // so that its sign bit cannot fill the upper 32 bits of the long.
        return (long)(data[offset] << 24 | (255 & data[offset + 1]) << 16 | (255 & data[offset + 2]) << 8 | data[offset + 3] & 255) << 32 | ((data[offset + 4] << 24 | (255 & data[offset + 5]) << 16 | (255 & data[offset + 6]) << 8 | data[offset + 7] & 255) & 4294967295L);
    }

    public static char readChar(byte[] data, int offset)
    {
        // The char cast keeps only the low 16 bits, which drops the top byte's sign extension.
        return (char)(data[offset + 1] & 255 | data[offset] << 8);
    }

    public static float readFloat(byte[] data, int offset)
    {
        return Float.intBitsToFloat(readInt(data, offset));
    }

    public static double readDouble(byte[] data, int offset)
    {
        return Double.longBitsToDouble(readLong(data, offset));
    }

    public static void writeByte(int value, byte[] data, int offset)
    {
        data[offset] = (byte)value;
    }

    public static void writeShort(int value, byte[] data, int offset)
    {
        // Only the low 16 bits of value are stored.
        data[offset + 1] = (byte)value;
        data[offset] = (byte)(value >> 8);
    }

    public static void writeInt(int value, byte[] data, int offset)
    {
        data[offset + 3] = (byte)value;
        data[offset + 2] = (byte)(value >> 8);
        data[offset + 1] = (byte)(value >> 16);
        data[offset] = (byte)(value >> 24);
    }

    public static void writeLowInt(long value, byte[] data, int offset)
    {
        // Keeps only the low 32 bits: 0x100000002L is written as 00 00 00 02.
        writeInt((int)value, data, offset);
    }

    public static void writeLong(long value, byte[] data, int offset)
    {
        // The high half goes to offset through offset+3 and the low half to offset+4 through
        // offset+7.
        int low = (int)value;
        int high = (int)(value >> 32);
        data[offset] = (byte)(high >> 24);
        data[offset + 1] = (byte)(high >> 16);
        data[offset + 2] = (byte)(high >> 8);
        data[offset + 3] = (byte)high;
        data[offset + 4] = (byte)(low >> 24);
        data[offset + 5] = (byte)(low >> 16);
        data[offset + 6] = (byte)(low >> 8);
        data[offset + 7] = (byte)low;
    }

    public static void writeChar(char value, byte[] data, int offset)
    {
        data[offset + 1] = (byte)value;
        data[offset] = (byte)(value >> 8);
    }

    public static void writeFloat(float value, byte[] data, int offset)
    {
        writeInt(Float.floatToIntBits(value), data, offset);
    }

    public static void writeDouble(double value, byte[] data, int offset)
    {
        writeLong(Double.doubleToLongBits(value), data, offset);
    }
}
