/*
 * Wider values are built from the 16- and 32-bit helpers: a 64-bit value is two 32-bit halves,
 * high half first, and chars, floats and doubles pass through their raw bit patterns, so each
 * ToData method pairs with the FromData method of the same width. Offsets are not checked, so
 * reading or writing past the array end throws ArrayIndexOutOfBoundsException.
 */
package com.dranetor.reports.common.filemanagement;

/**
 * Reads and writes numbers in byte arrays, most significant byte first. The FromData methods read
 * at an offset; the ToData methods write a value at an offset.
 */
public final class RawData {

    private RawData() {
    }

    public static int Int16sFromData(byte[] data, int offset) {
        // The cast to short sign-extends, so bytes FF FE give -2 rather than 65534.
        return (short) Int16uFromData(data, offset);
    }

    public static int Int16uFromData(byte[] data, int offset) {
        // Masking each byte with 0xFF stops sign extension; bytes 80 01 give 32769.
        return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
    }

    public static int Int32sFromData(byte[] data, int offset) {
        return data[offset] << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
            | data[offset + 3] & 0xFF;
    }

    public static long Int32uFromData(byte[] data, int offset) {
        // Masking into a long keeps the range 0 to 4294967295; four FF bytes give 4294967295, not
        // -1.
        return Int32sFromData(data, offset) & 0xFFFFFFFFL;
    }

    public static long Int64sFromData(byte[] data, int offset) {
        // The low half is read unsigned so that a set top bit in byte 4 does not fill the high
        // half with ones.
        return (long) Int32sFromData(data, offset) << 32 | Int32uFromData(data, offset + 4);
    }

    public static char charFromData(byte[] data, int offset) {
        return (char) Int16uFromData(data, offset);
    }

    public static float FloatFromData(byte[] data, int offset) {
        return Float.intBitsToFloat(Int32sFromData(data, offset));
    }

    public static double DoubleFromData(byte[] data, int offset) {
        return Double.longBitsToDouble(Int64sFromData(data, offset));
    }

    public static void Int8ToData(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
    }

    public static void Int16ToData(int value, byte[] data, int offset) {
        // Only the low 16 bits are stored; 65536 writes 00 00.
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void Int32ToData(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static void Int64ToData(long value, byte[] data, int offset) {
        Int32ToData((int) (value >> 32), data, offset);
        Int32ToData((int) value, data, offset + 4);
    }

    public static void charToData(char value, byte[] data, int offset) {
        Int16ToData(value, data, offset);
    }

    public static void FloatToData(float value, byte[] data, int offset) {
        Int32ToData(Float.floatToIntBits(value), data, offset);
    }

    public static void DoubleToData(double value, byte[] data, int offset) {
        Int64ToData(Double.doubleToLongBits(value), data, offset);
    }
}
