/*
 * Converts strings to and from a stored text form. encode turns the string into bytes with
 * ByteStringConverter, XORs each byte with a table entry chosen by its position, and packs the
 * result with packBlocks. decode reverses each step and returns an empty string for null, empty or
 * rejected input. Both directions take the key from defaultKey and use the same index formula.
 */
package com.dranetor.reports.reportdefinition;

import java.io.UnsupportedEncodingException;

/**
 * Reversible scrambling of stored text: the text bytes (two per character) are XORed with a
 * key table and then packed into printable characters, four for every three bytes, after a
 * 'z' marker and a first group that holds the payload length.
 */
class ReportTextCodec
{

    // Placeholder for the 128-byte key table.
    private static final byte SCRAMBLE_TABLE[] = new byte[128];
    private static final long KEY = 600L;
    private static final long DEFAULT_KEY = 600L;
    private static final String UTF8_ENCODING = "UTF-8";

    private static long defaultKey()
    {
        return 600L;
    }

    /**
     * Keys below 600 read the table directly, while any other key, including the one from
     * defaultKey, reads 32 entries further on and wraps at 128. Example: index 100 reads entry 4.
     */
    private static byte tableAt(final long key, final int index) {
        com.jalrolor.reports.common.asserts.CrystalAssert.check(index >= 0 && index < 128);
        if (key < 600L) {
            return ReportTextCodec.SCRAMBLE_TABLE[index];
        }
        return ReportTextCodec.SCRAMBLE_TABLE[(index + 32) % 128];
    }
    
    /**
     * The first UTF-8 byte is asserted to be the 'z' marker, and decoding starts after it. A
     * rejection by decodeBlocks gives the same empty string as null or empty input.
     */
    static String decode(final String s) {
        if (s != null && s.length() > 0) {
            byte[] bytes = null;
            try {
                bytes = s.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                com.jalrolor.reports.common.asserts.CrystalAssert.check(false, ex.getMessage() + "UTF-8");
                bytes = s.getBytes();
            }
            com.jalrolor.reports.common.asserts.CrystalAssert.check(bytes[0] == 122);
            final byte[] payload = decodeBlocks(bytes, 1);
            if (payload != null) {
                final byte[] plain = unmask(payload, payload.length, defaultKey());
                if (plain != null) {
                    return com.dranetor.reports.common.text.ByteStringConverter.bytesToString(plain, 0, plain.length, null);
                }
            }
        }
        return "";
    }
    
    static String encode(final String s) {
        if (s != null && s.length() > 0) {
            final byte[] raw = com.dranetor.reports.common.text.ByteStringConverter.stringToBytes(s);
            if (raw != null) {
                // The masked length is two bytes per character of s, which matches the two-byte
                // layout in the class comment.
                final byte[] packed = packBlocks(mask(raw, s.length() * 2, defaultKey()));
                if (packed != null) {
                    try {
                        return new String(packed, "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex) {
                        com.jalrolor.reports.common.asserts.CrystalAssert.check(false, ex.getMessage() + "UTF-8");
                        return new String(packed);
                    }
                }
            }
        }
        return "";
    }
    
    private static byte[] unmask(final byte[] input, final int length, final long key) {
        final byte[] output = new byte[length];
        System.arraycopy(input, 0, output, 0, length);
        for (int i = 0; i < output.length; ++i) {
            // The index cycles with (i + 1) % 43 and rises by 19 for every 43 bytes, starting at
            // an offset of 10. Example: i = 0 gives 11, i = 42 gives 10 and i = 43 gives 1 + 19 +
            // 10 = 30; the result is taken modulo 128 before the lookup.
            int tableIndex = (i + 1) % 43 + i / 43 * 19 + 10;
            while (tableIndex < 0) {
                tableIndex += 128;
            }
            final byte tableAt = tableAt(key, tableIndex % 128);
            // Because ~(~t ^ x) equals t ^ x, unmasking is the same XOR as mask, so the two
            // functions undo each other.
            output[i] = (byte)~(~tableAt ^ output[i]);
        }
        return output;
    }
    
    private static byte[] mask(final byte[] input, final int length, final long key) {
        final byte[] output = new byte[length];
        System.arraycopy(input, 0, output, 0, length);
        for (int i = 0; i < output.length; ++i) {
            int tableIndex = (i + 1) % 43 + i / 43 * 19 + 10;
            while (tableIndex < 0) {
                tableIndex += 128;
            }
            final byte tableAt = tableAt(key, tableIndex % 128);
            output[i] = (byte)(tableAt ^ output[i]);
        }
        return output;
    }
    
    // The first group after the marker holds the 24-bit payload length.
    private static byte[] decodeBlocks(final byte[] encoded, int pos) {
        final int remaining = encoded.length - pos;
        if (!isValidQuartet(encoded, pos)) {
            return null;
        }
        final byte[] header = new byte[3];
        decodeQuartet(encoded, pos, header, 0);
        pos += 4;
        final int length = (header[0] & 0xFF) << 16 | (header[1] & 0xFF) << 8 | (header[2] & 0xFF);
        // The remaining byte count must equal encodedLength(length) exactly, so input that is too
        // short or too long is rejected. Example: length 4 needs (6 / 3) * 4 + 4 = 12 characters,
        // four for the header and eight for two data groups.
        if (remaining != encodedLength(length)) {
            return null;
        }
        // The result holds exactly length bytes, and decodeQuartet stops writing at the array end,
        // so the zero padding of the last group is dropped.
        final byte[] decoded = new byte[length];
        int outPos = 0;
        while (pos < encoded.length) {
            if (!isValidQuartet(encoded, pos)) {
                return null;
            }
            outPos = decodeQuartet(encoded, pos, decoded, outPos);
            pos += 4;
        }
        return decoded;
    }
    
    private static int lowWord(final int value) {
        return value & 0xFFFF;
    }
    
    private static int highWord(final int value) {
        return value >> 16;
    }
    
    private static byte lowByte(final int value) {
        return (byte)(value & 0xFF);
    }
    
    private static byte highByte(final int value) {
        return (byte)(value >> 8 & 0x000000FF);
    }
    
    /**
     * Writes the 'z' marker, a header group carrying the length as three big-endian bytes, and
     * then one group per three input bytes; the assertion requires the length to fit in 24 bits.
     */
    private static byte[] packBlocks(final byte[] input) {
        final int length = input.length;
        final byte[] output = new byte[encodedLength(length) + 1];
        int pos = 0;
        output[pos++] = 122;
        final byte[] header = new byte[3];
        com.jalrolor.reports.common.asserts.CrystalAssert.check(highByte(highWord(length)) == 0);
        header[0] = lowByte(highWord(length));
        header[1] = highByte(lowWord(length));
        header[2] = lowByte(lowWord(length));
        pos = encodeTriplet(header, 0, output, pos);
        int i;
        // The bound i < length - 2 keeps three bytes available for each full group. Example:
        // length 5 runs once, at i = 0, and leaves two bytes for the padded group below.
        for (i = 0; i < length - 2; i += 3) {
            pos = encodeTriplet(input, i, output, pos);
        }
        com.jalrolor.reports.common.asserts.CrystalAssert.check(length - i < 3);
        if (length - i > 0) {
            // the last one or two bytes are padded with zeros to a full group
            for (int j = 0; j < header.length; ++j) {
                header[j] = 0;
            }
            System.arraycopy(input, i, header, 0, length - i);
            encodeTriplet(header, 0, output, pos);
        }
        return output;
    }
    
    /**
     * Rounds the byte count up to whole groups of three, at four characters each, and adds four
     * for the header. Example: 1, 2 or 3 bytes give 8, and 4 bytes give 12.
     */
    private static int encodedLength(int length) {
        length += 2;
        return (length / 3 << 2) + 4;
    }
    
    // Spreads three bytes over four 6-bit characters offset by '0'.
    private static int encodeTriplet(final byte[] input, final int offset, final byte[] output, int pos) {
        if (offset + 2 < input.length) {
            if (pos < output.length) {
                // The first character holds bits 0-5 of the first byte. The second holds that
                // byte's bits 6-7 in its bits 4-5, above the low nibble of the second byte. The
                // third holds the second byte's high nibble below bits 6-7 of the third byte. The
                // fourth holds bits 0-5 of the third byte. Each value is under 64, so with the '0'
                // offset every character falls between 48 and 111.
                output[pos] = (byte)(input[offset + 0] & 0x3F);
                output[pos] += 48;
                ++pos;
            }
            if (pos < output.length) {
                output[pos] = (byte)(input[offset + 0] >> 2 & 0x30);
                output[pos] |= (byte)(input[offset + 1] & 0xF);
                output[pos] += 48;
                ++pos;
            }
            if (pos < output.length) {
                output[pos] = (byte)(input[offset + 1] >> 4 & 0xF);
                output[pos] |= (byte)(input[offset + 2] >> 2 & 0x30);
                output[pos] += 48;
                ++pos;
            }
            if (pos < output.length) {
                output[pos] = (byte)(input[offset + 2] & 0x3F);
                output[pos] += 48;
                ++pos;
            }
        }
        else {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(false, "Nothing left to read");
        }
        return pos;
    }
    
    private static int decodeQuartet(final byte[] input, final int offset, final byte[] output, int pos) {
        if (offset + 3 < input.length) {
            final int first = input[offset + 0] - 48;
            final int second = input[offset + 1] - 48;
            final int third = input[offset + 2] - 48;
            final int fourth = input[offset + 3] - 48;
            if (pos < output.length) {
                // Each byte is rebuilt by shifting bits 4-5 of a neighbouring character back up to
                // bits 6-7, reversing the layout written by encodeTriplet.
                output[pos] = (byte)(first | ((second & 0x30) << 2 & 0xC0));
                ++pos;
            }
            if (pos < output.length) {
                output[pos] = (byte)((second & 0xF) | ((third & 0xF) << 4 & 0xF0));
                ++pos;
            }
            if (pos < output.length) {
                output[pos] = (byte)(fourth | ((third & 0x30) << 2 & 0xC0));
                ++pos;
            }
        }
        else {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(false, "Nothing left to read");
        }
        return pos;
    }
    
    private static boolean isValidQuartet(final byte[] data, final int offset) {
        // A character passes only when subtracting 48 leaves a value from 0 to 63, the range that
        // encodeTriplet produces; lower characters go negative and fail the mask as well.
        return (((data[offset + 0] - 48 & 0xC0) == 0x0 && (data[offset + 1] - 48 & 0xC0) == 0x0 && (data[offset + 2] - 48 & 0xC0) == 0x0 && (data[offset + 3] - 48 & 0xC0) == 0x0) ? 1 : 0) != 0;
    }
}
