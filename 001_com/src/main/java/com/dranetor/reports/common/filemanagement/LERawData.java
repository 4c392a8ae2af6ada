package com.dranetor.reports.common.filemanagement;

/**
 * Reads and writes numbers in byte arrays, least significant byte first. The FromData methods
 * read at an offset; the ToData methods write a value at an offset.
 */
public final class LERawData {

    private LERawData() {
    }

    public static int Int16sFromData(byte[] data, int offset) {
        return (short) Int16uFromData(data, offset);
    }

    public static int Int16uFromData(byte[] data, int offset) {
        return data[offset] & 0xFF | (data[offset + 1] & 0xFF) << 8;
    }

    public static int Int32sFromData(byte[] data, int offset) {
        return data[offset] & 0xFF | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
            | data[offset + 3] << 24;
    }

    public static void Int16sToData(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    public static void Int16uToData(int value, byte[] data, int offset) {
        Int16sToData(value, data, offset);
    }

    public static void Int32sToData(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    public static void Int32uToData(long value, byte[] data, int offset) {
        Int32sToData((int) value, data, offset);
    }
}
