package com.jalrolor.client.helper;

import java.util.List;

/**
 * Base64 coding on caller-supplied char and byte buffers, as used by ByteArray to write its bytes
 * block by block and to read back text that arrives in several character chunks. Encoding pads
 * the last quad with '='; decoding skips any character outside the Base64 alphabet (line breaks,
 * blanks) and stops at the first '='.
 */
public final class Base64
{
    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static final int[] VALUES = new int[128];

    static
    {
        for (int i = 0; i < VALUES.length; i++)
        {
            VALUES[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++)
        {
            VALUES[ALPHABET[i]] = i;
        }
    }

    private Base64()
    {
    }

    /** Number of chars that encoding byteCount bytes produces, padding included. */
    public static int encodingResultSize(int byteCount)
    {
        return (byteCount + 2) / 3 * 4;
    }

    /** Upper bound of the bytes that charCount chars decode to. */
    public static int decodingResultSize(int charCount)
    {
        return (charCount + 3) / 4 * 3;
    }

    public static int encode64(byte[] src, int count, char[] dst, int dstSize)
    {
        return encode64(src, 0, count, dst, dstSize);
    }

    /**
     * Encodes count bytes of src from offset into dst; returns the number of chars written.
     */
    public static int encode64(byte[] src, int offset, int count, char[] dst, int dstSize)
    {
        if (encodingResultSize(count) > dstSize)
        {
            throw new IllegalArgumentException("buffer too small");
        }
        int out = 0;
        int end = offset + count;
        for (int i = offset; i < end; i += 3)
        {
            int b0 = src[i] & 0xFF;
            int b1 = i + 1 < end ? src[i + 1] & 0xFF : 0;
            int b2 = i + 2 < end ? src[i + 2] & 0xFF : 0;
            dst[out++] = ALPHABET[b0 >> 2];
            dst[out++] = ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)];
            dst[out++] = i + 1 < end ? ALPHABET[((b1 & 0x0F) << 2) | (b2 >> 6)] : '=';
            dst[out++] = i + 2 < end ? ALPHABET[b2 & 0x3F] : '=';
        }
        return out;
    }

    /**
     * Decodes the first length chars of src into dst; returns the number of bytes written.
     */
    public static int decode64(char[] src, int length, byte[] dst, int dstSize)
    {
        int out = 0;
        int bits = 0;
        int bitCount = 0;
        for (int i = 0; i < length; i++)
        {
            char c = src[i];
            if (c == '=')
            {
                break;
            }
            int v = c < 128 ? VALUES[c] : -1;
            if (v < 0)
            {
                continue;
            }
            bits = (bits << 6) | v;
            bitCount += 6;
            if (bitCount >= 8)
            {
                bitCount -= 8;
                if (out >= dstSize)
                {
                    throw new IllegalArgumentException("buffer too small");
                }
                dst[out++] = (byte)(bits >> bitCount);
                bits &= (1 << bitCount) - 1;
            }
        }
        return out;
    }

    /** Exact number of bytes the char[] chunks of the list decode to. */
    public static int decodingActualSize(List chunks, int totalLength)
    {
        int digits = 0;
        scan:
        for (int index = 0; index < chunks.size(); index++)
        {
            char[] chunk = (char[])chunks.get(index);
            for (int i = 0; i < chunk.length; i++)
            {
                char c = chunk[i];
                if (c == '=')
                {
                    break scan;
                }
                if (c < 128 && VALUES[c] >= 0)
                {
                    digits++;
                }
            }
        }
        return digits * 6 / 8;
    }

    /**
     * Decodes the char[] chunks of the list as one text, a quad may be split between two chunks;
     * returns the number of bytes written.
     */
    public static int decode64(List chunks, int totalLength, byte[] dst, int dstSize)
    {
        char[] all = new char[totalLength];
        int pos = 0;
        for (int index = 0; index < chunks.size(); index++)
        {
            char[] chunk = (char[])chunks.get(index);
            System.arraycopy(chunk, 0, all, pos, chunk.length);
            pos += chunk.length;
        }
        return decode64(all, pos, dst, dstSize);
    }
}
