/*
 * Static helpers that decode and encode primitive values at an offset in a byte array, least
 * significant byte first. Each read masks the lower bytes with 0xff before shifting, so a byte's
 * sign bit cannot spread into the bytes above it; only the signed short variant leaves its top
 * byte unmasked so the sign carries through. Nothing checks bounds beyond Java's own array
 * indexing, so a pos too close to the end throws ArrayIndexOutOfBoundsException.
 */
package com.dranetor.reports.common.io;

public final class LittleEndian {
    public LittleEndian() {
    }

    // read methods

    public static final int readByte(byte[] buffer, int pos) {
        // Sign-extends the byte: 0xFF reads as -1.
        return(buffer[pos]);
    }

    public static final int readUnsignedByte(byte[] buffer, int pos) {
        // Masking gives 0..255, so 0xFF reads as 255.
        return ((int)(buffer[pos]) & 0xFF); // gag me with signedness
    }

    /**
     * The high byte is not masked, so its sign fills the upper bits: bytes {0xFF, 0xFF} give
     * 0xFFFFFF00 | 0xFF = -1, while {0x34, 0x12} give 0x1234 = 4660.
     */
    public static final int readShort(byte[] buffer, int pos) {
        return (((int)(buffer[pos + 0]) & 0xff) |
                ((int)(buffer[pos + 1]) << 8));
    }

    /**
     * Both bytes are masked, so {0xFF, 0xFF} give 65535 rather than -1.
     */
    public static final int readUnsignedShort(byte[] buffer, int pos) {
        return (((int)(buffer[pos + 0]) & 0xff) |
                (((int)(buffer[pos + 1]) & 0xff) << 8));
    }

    /**
     * All four bytes are masked; the fourth byte shifted by 24 sets the int's sign bit, so bytes
     * FF FF FF FF give -1.
     */
    public static final int readInt(byte[] buffer, int pos) {
        return (((int)(buffer[pos + 0]) & 0xff) |
                (((int)(buffer[pos + 1]) & 0xff) << 8) |
                (((int)(buffer[pos + 2]) & 0xff) << 16) |
                (((int)(buffer[pos + 3]) & 0xff) << 24));
    }

    /**
     * Every term is widened to long before shifting by 24, so the sign bit never sets and the
     * result stays within 0..4294967295; FF FF FF FF gives 4294967295.
     */
    public static final long readUnsignedInt(byte[] buffer, int pos) {
        return (((int)(buffer[pos + 0]) & 0xff) |
                (((long)(buffer[pos + 1]) & 0xff) << 8) |
                (((long)(buffer[pos + 2]) & 0xff) << 16) |
                (((long)(buffer[pos + 3]) & 0xff) << 24));
    }

    /**
     * Both bytes are masked and the cast to char keeps 16 bits, so the result is unsigned,
     * 0..65535.
     */
    public static final char readChar(byte[] buffer, int pos) {
        return((char) ((buffer[pos] & 0xff) | (buffer[pos + 1] & 0xff) << 8 ));
    }

    public static final float readFloat(byte[] buffer, int pos) {
        return(Float.intBitsToFloat (  (((int)(buffer[pos]) & 0xff) |
                            (((int)(buffer[pos + 1]) & 0xff) << 8) |
                            (((int)(buffer[pos + 2]) & 0xff) << 16) |
                            (((int)(buffer[pos + 3]) & 0xff) << 24) )));    // read in the float bits
    }

    public static final double readDouble(byte[] buffer, int pos) {
        // The first term is an int masked to 0..255, so widening it to long for the OR adds no
        // sign bits.
        return(Double.longBitsToDouble (  (((int)(buffer[pos]) & 0xff) |
                            ((long)(buffer[pos + 1]) & 0xff) << 8 |
                            ((long)(buffer[pos + 2]) & 0xff) << 16 |
                            ((long)(buffer[pos + 3]) & 0xff) << 24 |
                            ((long)(buffer[pos + 4]) & 0xff) << 32 |
                            ((long)(buffer[pos + 5]) & 0xff) << 40 |
                            ((long)(buffer[pos + 6]) & 0xff) << 48 |
                            ((long)(buffer[pos + 7]) & 0xff) << 56 ) ));    // read in the double bits

    }

    // write methods

    public static final void writeByte(int val, byte[] buffer, int pos) {
        // The cast keeps only the low 8 bits, so 0x1FF is stored as 0xFF.
        buffer[pos]       = (byte)val;
    }


    public static final void writeUnsignedByte(int val, byte[] buffer, int pos) {
        buffer[pos]       = (byte)(val & 0xFF );

    }


    public static final void writeUnsignedShortLE(int value, byte[] buffer, int pos)
    {
        buffer[pos + 0]     = (byte)(value       & 0xFF);
        buffer[pos + 1]     = (byte)(value >> 8  & 0xFF);
    }

    public static final void writeShortLE(int val, byte[] buffer, int pos) {
        buffer[pos + 0]     = (byte) (val        & 0xff);
        buffer[pos + 1]     = (byte) ((val >> 8) & 0xff);
    }

    // fills out an int in the buffer from the offset position
    public static final void writeIntLE(int value, byte[] buffer, int pos) {
        buffer[pos + 0]     = (byte) (value        & 0xff);
        buffer[pos + 1]     = (byte)((value>> 8)   & 0xff);
        buffer[pos + 2]     = (byte)((value>> 16)  & 0xff);
        buffer[pos + 3]     = (byte)((value>>24)  & 0xff);
    }

    /**
     * Writes the low four bytes of the value.
     *
     * @param pos  the place to start writing
     */
    public static final void writeLongLE(final long value, byte[] buffer, int pos)
    {
        buffer[pos + 0]      = (byte)(value);
        buffer[pos + 1]      = (byte)(value >> 8 );
        buffer[pos + 2]      = (byte)(value >> 16 );
        buffer[pos + 3]      = (byte)(value >> 24);
    }

    /**
     * @param pos  the place to start writing
     */
    public static final void writeCharLE(final char value, byte[] buffer, int pos)
    {
        buffer[pos + 0]      = (byte)(value       & 0xff);
        buffer[pos + 1]      = (byte)(value >> 8  & 0xff);
    }

    /**
     * @param pos  the place to start writing
     */
    public static final void writeFloatLE(final float value, byte[] buffer, int pos)
    {
       // floatToIntBits maps every NaN to one canonical bit pattern before the bytes are split
       // out.
       int val = Float.floatToIntBits( value); //trans a float to bits

        buffer[pos + 0]      = (byte)(val        & 0xff);
        buffer[pos + 1]      = (byte)((val >> 8) & 0xff);
        buffer[pos + 2]      = (byte)((val >> 16)& 0xff);
        buffer[pos + 3]      = (byte)((val >>24) & 0xff);
    }

    /**
     * @param pos  the place to start writing
     */
    public static final void writeDoubleLE(final double value, byte[] buffer, int pos)
    {
        long val = Double.doubleToLongBits( value); //trans a double to bits

        buffer[pos + 0]      = (byte)(val       & 0xff);
        buffer[pos + 1]      = (byte)((val>> 8) & 0xff);
        buffer[pos + 2]      = (byte)((val>> 16)  & 0xff);
        buffer[pos + 3]      = (byte)((val>>24)  & 0xff);

        buffer[pos + 4]      = (byte)(val >> 32       & 0xff);
        buffer[pos + 5]      = (byte)((val>> 40) & 0xff);
        buffer[pos + 6]      = (byte)((val>> 48) & 0xff);
        buffer[pos + 7]      = (byte)((val>> 56) & 0xff);
    }

}
