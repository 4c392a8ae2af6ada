package com.jalrolor.reports.common.filemanagement;

import java.io.UTFDataFormatException;

/**
 * Static methods for converting strings to and from UTF-8 encoded bytes.
 */
public final class UTF8Codec
{
    private UTF8Codec()
    {
    }

    /** 
     * @return The size, in bytes, needed to represent the string as UTF-8
     */
    static public int utf8Length(final String str)
    {
        int size = 0;
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            char ch = str.charAt(i);
            if ('\u0001' <= ch && ch <= '\u007F')
            {
                size++;
            }
            else if (ch > '\u07FF')
            {
                size += 3;
            }
            else
            {
                size += 2;
            }
        }
        return size;
    }

    /**
     * Converts the string to UTF-8 encoded bytes and stores the bytes
     * into the provided buffer.
     * 
     * @param str the string to be converted
     * @param buffer the buffer where the bytes are put
     * @param offset the location in the buffer to begin writing
     * @return the count of bytes actually encoded
     */
    static public int encode(final String str, final byte[] buffer, final int offset)
    {
        int pos = offset;
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            char ch = str.charAt(i);
            if ('\u0001' <= ch && ch <= '\u007F')
            {
                buffer[pos++] = (byte) ch;
            }
            else if (ch > '\u07FF')
            {
                buffer[pos++] = (byte) (0xE0 | (ch >> 12) & 0x0F);
                buffer[pos++] = (byte) (0x80 | (ch >> 6) & 0x3F);
                buffer[pos++] = (byte) (0x80 | (ch >> 0) & 0x3F);
            }
            else
            {
                buffer[pos++] = (byte) (0xC0 | ((ch >> 6) & 0x1F));
                buffer[pos++] = (byte) (0x80 | ((ch >> 0) & 0x3F));
            }
        }

        return (pos - offset);
    }

    /**
     * Converts the string to UTF-8 encoded bytes.
     * 
     * @param str the string to be converted
     * @return the buffer of converted bytes
     */
    static public byte[] toUtf8Bytes(final String str)
    {
        byte[] buffer = new byte[utf8Length(str)];
        encode(str, buffer, 0);
        return buffer;
    }

    /**
     * @param buffer a buffer containing UTF-8 encoded bytes
     * @param offset the location in the buffer to begin decoding
     * @param length the count of bytes to consume
     * @param chars the buffer where characters are put
     * @param charOffset the location in the character buffer to begin writing
     * @return the count of characters actually decoded
     * @exception UTFDataFormatException when an encoding error occurs in the bytes
     */
    static public int decode(final byte[] buffer, final int offset, final int length, char[] chars, int charOffset) throws UTFDataFormatException
    {
        int bytePos    = offset;
        int max        = offset + length;
        int charPos    = charOffset;

        while (bytePos < max)
        {
            int c = buffer[bytePos++] & 0xff;
            switch (c >> 4)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                /* 0xxxxxxx*/
                chars[charPos++] = (char)c;
                break;
            case 12:
            case 13:
                /* 110x xxxx   10xx xxxx*/
                if (bytePos >= max)
                    throw new UTFDataFormatException("malformed input: partial character at end");
                int char2 = buffer[bytePos++] & 0xff;
                if ((char2 & 0xC0) != 0x80)
                    throw new UTFDataFormatException("malformed input around byte " + bytePos);
                chars[charPos++] = (char)(((c & 0x1F) << 6) | (char2 & 0x3F));
                break;
            case 14:
                /* 1110 xxxx  10xx xxxx  10xx xxxx*/
                if (bytePos + 1 >= max)
                    throw new UTFDataFormatException("malformed input: partial character at end");
                char2 = buffer[bytePos++] & 0xff;
                int char3 = buffer[bytePos++] & 0xff;
                if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                    throw new UTFDataFormatException("malformed input around byte " + bytePos);
                chars[charPos++] = (char)(((c & 0x0F) << 12) |
                                          ((char2 & 0x3F) << 6) |
                                          ((char3 & 0x3F) << 0));
                break;
            default:
                /* 10xx xxxx,  1111 xxxx */
                throw new UTFDataFormatException("malformed input around byte " + bytePos);
            }
        }

        return charPos - charOffset;
    }
}
