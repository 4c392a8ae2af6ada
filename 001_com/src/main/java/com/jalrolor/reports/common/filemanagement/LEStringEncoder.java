package com.jalrolor.reports.common.filemanagement;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Codes/decodes Strings in little endian format.
 * Little endian means low bytes first.
 */
public class LEStringEncoder
{
    /**
     * Shared by decodeRange and decode, so one encoder instance is not safe to use from several
     * threads at once.
     */
    private char[] buffer = new char[100];

    /**
     * Returns a buffer of at least minimumCapacity chars and keeps it for reuse. Contents are not
     * preserved across growth.
     */
    private char[] ensureCapacity(int minimumCapacity)
    {
        char[] resizedBuffer = null;

        if (buffer == null || buffer.length < minimumCapacity)
        {
            // Resize up the buffer or...
            int newLength = ((minimumCapacity > 500) ? minimumCapacity : (int)(minimumCapacity * 1.5));
            resizedBuffer = new char[newLength];
            buffer = resizedBuffer;
        }
        else
        {
            // Re-use the current buffer.
            resizedBuffer = buffer;
        }

        return resizedBuffer;
    }

    /**
     * Decode a little endian Unicode string. The buffer param lets the caller avoid allocations.
     */
    public static String decodeChars(byte[] bytes, int offset, int byteLength, char[] buffer)
    {
        // An odd length is illegal
        CrystalAssert.assertTrue(byteLength % 2 == 0);

        // Two bytes per char, so 10 bytes give 5 chars.
        int length = byteLength / 2;

        // A missing or too-small caller buffer is replaced by a fresh one, so callers must use the
        // returned String, not the array.
        if (buffer == null || buffer.length < length)
            buffer = new char[length];

        for (int i = 0; i < length; i++)
        {
            // The byte at the odd index is the high byte. For example, bytes 0x41,0x00 give 'A'.
            // Masking with 0xff stops sign extension of negative bytes.
            char c = (char)(((bytes[offset + (2 * i) + 1] & 0xff) << 8) | (bytes[offset + (2 * i)] & 0xff));
            buffer[i] = c;
        }

        // Only the first length chars are used, so a larger reused buffer does not leak stale
        // chars.
        return new String(buffer, 0, length);
    }

    /**
     * Decode a little endian Unicode string, re-using this encoder's buffer where it is large enough.
     */
    public String decodeRange(byte[] bytes, int offset, int byteLength)
    {
        char[] buffer = ensureCapacity(byteLength / 2);
        return decodeChars(bytes, offset, byteLength, buffer);
    }

    /**
     * Decode a whole byte array as a little endian Unicode string, re-using this encoder's buffer where it is
     * large enough.
     */
    public String decode(byte[] bytes)
    {
        char[] buffer = ensureCapacity(bytes.length / 2);
        return decodeChars(bytes, 0, bytes.length, buffer);
    }

    /**
     * Introduces a little endian Unicode string into the byte array, starting at the indicated offset.
     */
    public static void encodeInto(String s, byte[] bytes, int offset)
    {
        char[] buffer = s.toCharArray();
        int length = buffer.length;

        // The check is all-or-nothing, so bytes is left untouched unless the whole string fits.
        if (length * 2 + offset > bytes.length)
        {
            // Precondition violated. Array index would be out of bounds.
            CrystalAssert.assertTrue(false);
            // bytes remains unchanged after the method fails, instead of receiving
            // as many characters as would fit.
            return;
        }

        for (int i = 0; i < length; i++)
        {
            int j = (int)buffer[i];
            // Low byte first
            bytes[2 * i + offset] = (byte)(0xff & j);
            // Then high byte
            bytes[2 * i + offset + 1] = (byte)(0xff & (j >> 8));
        }
    }

    /**
     * Encode a String, including a null termination, to little endian Unicode.
     *
     * @param s A String to encode.
     * @return s in little endian Unicode with trailing null termination.
     */
    public static byte[] encode(String s)
    {
        // One extra char slot holds the two zero terminator bytes. For example, "ab" gives 6
        // bytes.
        byte[] bytes = new byte[2 * (s.length() + 1)];
        encodeInto(s, bytes, 0);
        // These zeros are written explicitly, so the terminator is in place even if encodeInto
        // returns early.
        bytes[bytes.length - 1] = 0;
        bytes[bytes.length - 2] = 0;
        return bytes;
    }
}
