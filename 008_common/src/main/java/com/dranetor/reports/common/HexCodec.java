/*
 * Converts byte arrays to and from Base64 text using the standard 64-character alphabet with '='
 * padding. encode walks the input in three-byte groups, and encodeBlock turns each group into four
 * output characters. decode first counts the non-whitespace characters and the trailing pads to
 * size its buffer. It then feeds four-character groups through decodeBlock, which maps each
 * character back to a 6-bit value through decodeChar. encode returns null for null or empty input,
 * and decode returns null for a character count not divisible by four, a non-ASCII character or a
 * rejected group.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

/**
 * This class can be used to encode and decode
 * Base64 byte sequences.
 */
public final class HexCodec
{
    /**
     * Index 64 holds the pad character, so indices 0 to 63 pick output characters and decodeChar's
     * result 64 marks padding.
     */
    private static final char[] ENCODE_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static final char PAD_CHAR = ENCODE_TABLE[64];

    private HexCodec()
    {
        super();
    }

    /**
     * Splits up to three bytes (24 bits) into four 6-bit table indices and stores the matching
     * characters in target. For length 1 the last two characters are pads, and for length 2 only
     * the last one is. For example, the single byte 0x4D gives indices 19 and 16 followed by two
     * pads.
     */
    private static void encodeBlock(final int[] source, final int length, final int[] target)
    {
        if (source == null || target == null || length == 0 || length > source.length)
            throw new IllegalArgumentException();
        final int effectiveLength = (length > 3)? 3 : length;
        if (effectiveLength != length) {
            Assert.assertTrue(false);
        }
        // Masking after the shift drops the sign bits that a negative byte brings in when widened
        // to int, so -1 gives index 63.
        target[0] = (source[0] >> 2) & 0x3F;
        target[1] = (source[0] & 0x03) << 4;
        if (effectiveLength > 1)
        {
            target[1] |= (source[1] >> 4) & 0x0F;
            target[2] = (source[1] & 0x0F) << 2;
        }
        else target[2] = 0;
        if (effectiveLength > 2)
        {
            target[2] |= (source[2] >> 6) & 0x03;
            target[3] = (source[2] & 0x3F);
        }
        else target[3] = 0;
        for (int i = 0; i < 4; i++)
        {
            Assert.assertTrue((target[i] & 0x3F) == target[i]);
            target[i] &= 0x3F;
        }
        target[0] = ENCODE_TABLE[target[0]];
        target[1] = ENCODE_TABLE[target[1]];
        // Padding follows the caller's length, so the number of '=' signs matches how many input
        // bytes the group really had.
        if (length >= 2)
            target[2] = ENCODE_TABLE[target[2]];
        else target[2] = PAD_CHAR;
        if (length >= 3)
            target[3] = ENCODE_TABLE[target[3]];
        else target[3] = PAD_CHAR;
    }

    /**
     * Returns 0-63 for alphabet characters, 64 for the pad and 65 for anything else, so
     * decodeBlock can reject a group by range checks alone.
     */
    private static int decodeChar(final int c)
    {
        if (c >= 'A' && c <= 'Z')
            return (c - 'A');
        if (c >= 'a' && c <= 'z')
            return (c - 'a') + 26;
        if (c >= '0' && c <= '9')
            return (c - '0') + 52;
        if (c == '+')
            return 62;
        if (c == '/')
            return 63;
        if (c == PAD_CHAR) return 64;
        Assert.assertTrue(false);
        return 65;
    }

    /**
     * Rebuilds up to three bytes from four characters and returns how many are real: 3 with no
     * pad, 2 with one, 1 with two, or 0 when the group is rejected. For "TQ==", T and Q give 19
     * and 16, so target[0] is 19<<2 | 16>>4 = 77 and the result is 1.
     */
    private static int decodeBlock(final int[] source, final int[] target)
    {
        if (source == null || source.length < 4 || target == null || target.length < 3)
            throw new IllegalArgumentException();

        target[0] = target[1] = target[2] = 0;
        final int char0 = decodeChar(source[0]);
        final int char1 = decodeChar(source[1]);
        final int char2 = decodeChar(source[2]);
        final int char3 = decodeChar(source[3]);
        int expectedLength = 1;
        // The first two positions must be real characters, while the last two may be padding (64)
        // but never an invalid character (65).
        if (char0 >= 64 || char1 >= 64 || char2 > 64 || char3 > 64)
        {
            Assert.assertTrue(false);
            return 0;
        }

        // A pad in the third position is consistent only with a pad in the fourth.
        Assert.assertTrue(char2 != 64 || char3 == 64);
        if (char0 < 64) target[0] =  char0 << 2;
        if (char1 < 64)
        {
            target[0] |= (char1 >> 4) & 0x03;
            target[1] =  ((char1 & 0x0F) << 4);
        }
        if (char2 < 64)
        {
            expectedLength++;
            target[1] |= (char2 >> 2) & 0x0F;
            target[2] = (char2 & 0x03) << 6;
            if (char3 < 64)
            {
                expectedLength++;
                target[2] |= char3;
            }
        }
        Assert.assertTrue(expectedLength >= 1 && expectedLength <= 3);
        return expectedLength;
    }

    /**
     * Encodes a binary sequence into a Base64
     * string.
     */
    public static String encode(final byte[] bytes)
    {
        if (null == bytes || 0 == bytes.length)
            return null;
        // Rounds up to whole groups: 4 bytes need 3/3+1 = 2 groups, so 8 characters.
        final char[] encoded = new char[4 * ((bytes.length - 1) / 3 + 1)];
        final int[] tmpin = new int[3];
        final int[] tmpout = new int[4];
        int i, j;
        for (i = 0, j = 0; i < bytes.length; i += 3, j += 4)
        {
            final int length = bytes.length - i;
            Assert.assertTrue(length > 0); // the loop condition guarantees this
            Assert.assertTrue(length <= bytes.length); // this is also true by definition...
            // For a short final group, tmpin may still hold bytes from the previous group, but
            // encodeBlock reads only as many elements as the length it is given.
            tmpin[0] = bytes[i];
            if (length >= 2)
                tmpin[1] = bytes[i + 1];
            if (length >= 3)
                tmpin[2] = bytes[i + 2];
            encodeBlock(tmpin, (length > 3)? 3 : length, tmpout);
            encoded[j + 0] = (char) tmpout[0];
            encoded[j + 1] = (char) tmpout[1];
            encoded[j + 2] = (char) tmpout[2];
            encoded[j + 3] = (char) tmpout[3];

        }
        return new String(encoded);
    }

    /**
     * Decodes a Base64 string to a byte array.
     */
    public static byte[] decode(final String str)
    {
        final char[] charArray = str.toCharArray();

        int nchars  = 0;
        int padChars = 0;
        int ii;

        // Any non-pad character resets padChars, so it ends as the number of trailing '=' signs
        // only.
        for (ii = 0; ii < charArray.length; ii++)
        {
            if (!Character.isWhitespace(charArray[ii]))
            {
                nchars++;
                if (charArray[ii] == PAD_CHAR)
                {
                    padChars++;
                }
                else
                {
                    padChars = 0;
                }
            }
        }

        if (nchars % 4 != 0)
        {
            Assert.assertTrue(false);
            return null;
        }

        int maxQuantums = nchars / 4;

        if (padChars > 2)
        {
            Assert.assertTrue(false);
            padChars = 0;
        }

        // Each group yields three bytes, less one for each trailing pad: 8 characters ending in
        // "==" give 2*3-2 = 4 bytes.
        byte[] tmpbuf = new byte[maxQuantums * 3 - padChars];
        int[] tmpin = new int[4];
        int[] tmpout = new int[3];
        int charsRead = 0;
        int result = 0;
        for (int i = 0; i < maxQuantums; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                // Whitespace is skipped here as in the counting pass, so line breaks inside the
                // text do not affect grouping, and the earlier count guarantees enough characters
                // remain.
                while (charsRead < charArray.length && (Character.isWhitespace(charArray[charsRead])))
                {
                    ++charsRead;
                }

                if (charArray[charsRead] > 127)
                {
                    Assert.assertTrue(false);
                    return null;
                }
                tmpin[j] = charArray[charsRead];
                ++charsRead;
            }

            int nBytes = decodeBlock(tmpin, tmpout);
            if (0 == nBytes)
            {
                return null;
            }
            
            result += nBytes;
            tmpbuf[i * 3] = (byte)tmpout[0];
            if (nBytes >= 2)
                tmpbuf[i * 3 + 1] = (byte)tmpout[1];
            if (nBytes >= 3)
                tmpbuf[i * 3 + 2] = (byte)tmpout[2];
        }
        // result falls short of the buffer when groups held more pads than the count used for
        // sizing, for example after padChars was reset to 0; the decoded bytes are then copied
        // into an array of exact size.
        if (result < tmpbuf.length)
        {
            Assert.assertTrue(false);
            byte[] shortBuf = new byte[result];
            System.arraycopy(tmpbuf, 0, shortBuf, 0, result);
            return shortBuf;
        }
        return tmpbuf;
    }
}
