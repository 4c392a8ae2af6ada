package com.dranetor.reports.common.encoding;

/**
 * The <code>LittleEndianBytes</code> class defines a set of static utility methods
 * for reading and writing primitive values in platform independent little endian format.
 */
public final class LittleEndianBytes
{
    /**
     * Gets the Java primitive byte value when given a buffer containing that value in
     * signed Java data format.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the value.
     */
    static public final int readByte(byte[] data, int offset)
    {
        // The byte is sign-extended, so 0xFF gives -1.
        return data[offset];
    }

    /**
     * Gets the Java primitive unsigned byte value when given a buffer containing that value in
     * signed Java data format.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the value.
     */
    static public final int readUnsignedByte(byte[] data, int offset)
    {
        return data[offset] & 0xFF;
    }

    /**
     * Gets the Java primitive short value when given a buffer containing that value in
     * signed Java data format.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the value.
     */
    static public final int readShort(byte[] data, int offset)
    {
        // The high byte is left signed, so the result is sign-extended. Bytes FF 7F give 0x7FFF,
        // and bytes 00 80 give -32768.
        return (data[offset] & 0xFF) |
               (data[offset + 1] << 8);
    }

    /**
     * Gets the Java primitive unsigned short value when given a buffer containing that value in
     * signed Java data format.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the value.
     */
    static public final int readUnsignedShort(byte[] data, int offset)
    {
        // Both bytes are masked, so the result is in the range 0..65535. Bytes 00 80 give 32768.
        return (data[offset] & 0xFF) |
               ((data[offset + 1] & 0xFF) << 8);
    }

    /**
     * Gets the Java primitive integer value when given a buffer containing that value in
     * signed Java data format.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the value.
     */
    static public final int readInt(byte[] data, int offset)
    {
        // The four bytes are read in little-endian order. The top byte's shift sets the sign of
        // the result.
        return (data[offset] & 0xFF) |
               ((data[offset + 1] & 0xFF) << 8) |
               ((data[offset + 2] & 0xFF) << 16) |
               ((data[offset + 3] & 0xFF) << 24);
    }

    /**
     * Gets the Java primitive unsigned integer value when given a buffer containing that value in
     * signed Java data format.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the value.
     */
    static public final long readUnsignedInt(byte[] data, int offset)
    {
        // The upper bytes are widened to long before shifting, so 0x80 in the top byte gives
        // 2147483648 and not a negative value. The low byte needs no cast because it fits in the
        // low 8 bits of an int.
        return (data[offset] & 0xFF) |
               ((long)(data[offset + 1] & 0xFF) << 8) |
               ((long)(data[offset + 2] & 0xFF) << 16) |
               ((long)(data[offset + 3] & 0xFF) << 24);
    }

    /**
     * Gets the Java primitive character value when given a buffer containing that value in
     * signed Java data format.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the value.
     */
    static public final char readChar(byte[] data, int offset)
    {
        // The low byte is masked, so a value of 0x80 or more is not sign-extended into the
        // upper bits before the char cast.
        return (char)((data[offset] & 0xFF) |
                      ((data[offset + 1] & 0xFF) << 8));
    }

    /**
     * Gets the Java representation of a float when given a buffer containing
     * the Java Crystal data format representation of that data.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the data.
     */
    static public final float readFloat(byte[] data, int offset)
    {
        // The float is read as its raw IEEE 754 bit pattern in little-endian order.
        return Float.intBitsToFloat(LittleEndianBytes.readInt(data, offset));
    }

    /**
     * Gets the Java representation of a double when given a buffer containing
     * the Java Crystal data format representation of that data.
     *
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     * @return The Java primitive representation of the data.
     */
    static public final double readDouble(byte[] data, int offset)
    {
        // Masking with 0xFFL widens each byte to long before shifting. An int shift of 32 or more
        // would wrap around and corrupt the result.
        return Double.longBitsToDouble(
            ((data[offset] & 0xFFL) ) |
            ((data[offset + 1] & 0xFFL) << 8L) |
            ((data[offset + 2] & 0xFFL) << 16L) |
            ((data[offset + 3] & 0xFFL) << 24L) |
            ((data[offset + 4] & 0xFFL) << 32L) |
            ((data[offset + 5] & 0xFFL) << 40L) |
            ((data[offset + 6] & 0xFFL) << 48L) |
            ((data[offset + 7] & 0xFFL) << 56L)
        );
    }

    /**
     * Writes the Java primitive byte value to a buffer in signed little endian format.
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeByte(int value, byte[] data, int offset)
    {
        data[offset] = (byte)value;
    }

    /**
     * Writes the Java primitive unsigned byte value to a buffer in signed little endian format.
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeUnsignedByte(int value, byte[] data, int offset)
    {
        // Only the low 8 bits are kept, so 256 is written as 0.
        data[offset] = (byte)(value & 0xFF);
    }

    /**
     * Writes the Java primitive short value to a buffer in signed little endian format.
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeShort(int value, byte[] data, int offset)
    {
        // Only the low 16 bits are stored, so signed and unsigned values produce the same bytes.
        data[offset] = (byte)(value & 0xFF);
        data[offset + 1] = (byte)((value >> 8) & 0xFF);
    }

    /**
     * Writes the Java primitive unsigned short value to a buffer in signed little endian format.
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeUnsignedShort(int value, byte[] data, int offset)
    {
        data[offset] = (byte)(value & 0xFF);
        data[offset + 1] = (byte)((value >> 8) & 0xFF);
    }

    /**
     * Writes the Java primitive int value to a buffer in signed little endian format.
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeInt(int value, byte[] data, int offset)
    {
        data[offset] = (byte)(value & 0xFF);
        data[offset + 1] = (byte)((value >> 8) & 0xFF);
        data[offset + 2] = (byte)((value >> 16) & 0xFF);
        data[offset + 3] = (byte)((value >> 24) & 0xFF);
    }

    /**
     * Writes the low four bytes of the Java primitive long value to a buffer in little endian format
     * (the counterpart of <code>readUnsignedInt</code>).
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeLong(long value, byte[] data, int offset)
    {
        // This writes only four bytes despite the name. Bits above 31 are dropped, so
        // 0x1_0000_0001L is written as 01 00 00 00.
        data[offset] = (byte)(value & 0xFF);
        data[offset + 1] = (byte)((value >> 8) & 0xFF);
        data[offset + 2] = (byte)((value >> 16) & 0xFF);
        data[offset + 3] = (byte)((value >> 24) & 0xFF);
    }

    /**
     * Writes the Java primitive char value to a buffer in signed little endian format.
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeChar(char value, byte[] data, int offset)
    {
        data[offset] = (byte)(value & 0xFF);
        data[offset + 1] = (byte)((value >> 8) & 0xFF);
    }

    /**
     * Writes the Java primitive float value to a buffer in signed little endian format.
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeFloat(float value, byte[] data, int offset)
    {
        // The float is written as its IEEE 754 bits. floatToIntBits collapses every NaN to a
        // single canonical pattern.
        int bits = Float.floatToIntBits(value);
        data[offset] = (byte)(bits & 0xFF);
        data[offset + 1] = (byte)((bits >> 8) & 0xFF);
        data[offset + 2] = (byte)((bits >> 16) & 0xFF);
        data[offset + 3] = (byte)((bits >> 24) & 0xFF);
    }

    /**
     * Writes the Java primitive double value to a buffer in signed little endian format.
     *
     * @param value The value to convert to signed Java data format.
     * @param data The buffer containing the Java Crystal data format representation.
     * @param offset The offset of the value in the buffer.
     */
    static public final void writeDouble(double value, byte[] data, int offset)
    {
        // Eight bytes are written, least significant first, which is the reverse of the shifts
        // used in readDouble.
        long bits = Double.doubleToLongBits(value);
        data[offset] = (byte)(bits & 0xFF);
        data[offset + 1] = (byte)((bits >> 8) & 0xFF);
        data[offset + 2] = (byte)((bits >> 16) & 0xFF);
        data[offset + 3] = (byte)((bits >> 24) & 0xFF);
        data[offset + 4] = (byte)((bits >> 32) & 0xFF);
        data[offset + 5] = (byte)((bits >> 40) & 0xFF);
        data[offset + 6] = (byte)((bits >> 48) & 0xFF);
        data[offset + 7] = (byte)((bits >> 56) & 0xFF);
    }
}
