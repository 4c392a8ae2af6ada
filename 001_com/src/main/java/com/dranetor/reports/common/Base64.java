package com.dranetor.reports.common;

// Base64 encoding. This class provides a standard interface between arrays of binary
// data and Base64-encoded strings, as described in RFC 1521.
// This implementation has the following limitations:
//
//    - this class only deals with the Base64 alphabet defined by the RFC <Latin upper, Latin lower, digits, +, /, =>
//    - case is significant in decoding
//    - whitespace characters are ignored in decoding
//
final public class Base64
{
    // The Base64 alphabet, including the padding character.
    private final static char[] alphabet;
    static
    {
        // Index 64 holds the padding character, which is why the array has 65 entries.
        final String s = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
        alphabet = s.toCharArray();
    }

    // The padding character at the end of a Base64 encoding.
    private final static char padChar = alphabet[64];

    // Private constructor to prevent instantiation. This class is used as a
    // collection of public static methods.
    private Base64()
    {
    }

    // Encode a Base-64 quantum (3 bytes) into a four-character string. The byte
    // triplet is supplied as an int array; on exit the output array elements contain
    // the corresponding Base64 characters as char values, padded with the padding
    // character when fewer than 3 bytes are supplied. Elements of the input
    // array beyond n are ignored.
    private static void encodeQuantum(final int[] a, int n, final int[] b)
    {
        if (a == null || b == null || n == 0 || n > a.length)
            throw new IllegalArgumentException();

        // More than three input bytes cannot fit one quantum, so the extra bytes are ignored.
        if (n > 3)
        {
            assert(false);
            n = 3;
        }

        // Encode the first byte.
        b[0] = (a[0] >> 2) & 0x3f;

        // The low 2 bits of the first byte become the high bits of the second output character.
        b[1] = (a[0] & 0x3) << 4;
        if (n > 1)
        {
            b[1] |= (a[1] >> 4) & 0xf;
        }

        // Encode the second byte.
        if (n > 1)
        {
            b[2] = (a[1] & 0xf) << 2;
        }
        else
            b[2] = 0;

        if (n > 2)
        {
            b[2] |= (a[2] >> 6) & 0x3;
            b[3] = a[2] & 0x3f;
        }
        else
        {
            b[3] = 0;
        }

        // The mask guarantees every index is 0 to 63 before the alphabet lookup, even for
        // sign-extended byte input.
        for (int i=0; i<=3; ++i)
        {
            assert((b[i] & 0x3f) == b[i]);
            b[i] &= 0x3f;
        }

        // Convert to the output alphabet.
        b[0] = alphabet[b[0]];
        b[1] = alphabet[b[1]];
        if (n >= 2)
            b[2] = alphabet[b[2]];
        else
            b[2] = padChar;
        if (n >= 3)
            b[3] = alphabet[b[3]];
        else
            b[3] = padChar;
    }

    // Map a character to the internal representation used by decodeQuantum. Decodable
    // characters in the standard Base 64 alphabet are mapped to the range 0-63; the
    // padding character is mapped to 64; all other characters are assumed to be invalid.
    // An invalid character that is detected results in a non-valid mapping value of 65
    // being returned.
    static private int decodeChar(final int c)
    {
        // Import the alphabet as local constants for legibility.
        final int upperA = alphabet[0];
        final int upperZ = alphabet[25];
        final int lowerA = alphabet[26];
        final int lowerZ = alphabet[51];
        final int digit0 = alphabet[52];
        final int digit9 = alphabet[61];
        final int plus = alphabet[62];
        final int slash = alphabet[63];
        final int pad = padChar;

        // Check for the alphabet ranges.
        if (c >= upperA && c <= upperZ)
            return c - upperA;
        if (c >= lowerA && c <= lowerZ)
            return c - lowerA + 26;
        if (c >= digit0 && c <= digit9)
            return c - digit0 + 52;

        // Check for legal delimiters (+ and /).
        if (c == plus)
            return 62;
        if (c == slash)
            return 63;

        // Check for the padding character.
        if (c == pad)
            return 64;

        // All other characters are illegal; return a non-decodable value <65>.

        assert(false);
        // 65 is one past the padding value, so callers can reject bad input with a simple
        // comparison.
        return 65;
    }

    // Decode a four-character Base-64 quantum into a byte triplet. The four
    // characters are supplied as an int array; on exit the array elements contain
    // decoded data bytes. The number of valid data bytes is indicated by the return.
    private static int decodeQuantum(final int[] a, final int[] b)
    {
        if (a == null || a.length < 4  || b == null || b.length < 3)
            throw new IllegalArgumentException();

        // Initialize all bytes of the output array.
        b[0] = 0;
        b[1] = 0;
        b[2] = 0;

        final int a0 = decodeChar(a[0]);
        final int a1 = decodeChar(a[1]);
        final int a2 = decodeChar(a[2]);
        final int a3 = decodeChar(a[3]);

        // The number of valid output bytes; the first byte is always present.
        int n = 1;

        // Check for illegal characters.
        if (a0 >= 64 || a1 >= 64 || a2 > 64 || a3 > 64)
        {
            assert(false);
            return 0;
        }
        assert(a2 != 64 || a3 == 64);

        // Decode the first byte.
        if (a0 < 64)
            b[0] = a0 << 2;
        if (a1 < 64)
        {
            b[0] |= (a1 >> 4) & 3;
            b[1] = (a1 & 0xf) << 4;
        }

        // Decode the second and third bytes, stopping at padding.
        if (a2 < 64)
        {
            ++n;
            b[1] |= (a2 >> 2) & 0xf;
            b[2] = (a2 & 3) << 6;
            if (a3 < 64)
            {
                ++n;
                b[2] |= a3;
            }
        }

        // Exit.
        assert(n >= 1 && n <= 3);
        return n;
    }

    // Encode a byte array in Base-64 format, returning a String that represents
    // the encoded array. The encoded String contains only characters in the Base-64
    // alphabet described by the RFC. Carriage returns and linefeeds are not
    // included in the encoded String.
    static public String encode(final byte[] p)
    {
        // Null or empty input returns null, not an empty string.
        if (p == null || p.length == 0)
            return null;

        // Allocate a char array sufficient to hold the encoding. This array gets
        // converted to a string once it's full.
        final int length = ((p.length-1) / 3 + 1) * 4;
        final char[] q = new char[length];

        // Loop over the data bytes in p, producing encoded quantums packed
        // together in q.
        final int[] r = new int[3];
        final int[] s = new int[4];
        int index = 0;
        int n;
        for (int i=0; i<p.length; i += 3)
        {
            // Encode a quantum of bytes.
            assert((p.length-i) > 0);
            assert((p.length-i) <= p.length);
            n = 0;
            // Bytes are signed here, but encodeQuantum masks every 6-bit group, so negative values
            // still encode correctly.
            if (i <= p.length-1)
                r[n++] = p[i];
            if (i <= p.length-2)
                r[n++] = p[i+1];
            if (i <= p.length-3)
                r[n++] = p[i+2];

            encodeQuantum(r, (p.length-i) > 3 ? 3 : p.length-i, s);

            // Copy the result to the data array.
            q[index] = (char) s[0];
            q[index+1] = (char) s[1];
            q[index+2] = (char) s[2];
            q[index+3] = (char) s[3];

            // Update pointers and counters.
            index += 4;
        }

        // Convert q to a string and return it.
        return (new String(q));
    }

    // Decode a character array in Base-64 format, returning a byte array that
    // represents the encoded String. The decoding ignores whitespace; characters
    // outside the Base-64 alphabet cause the decode operation to fail and
    // return null.
    static public byte[] decode(final String str)
    {
        // Copy the input string into an array of char (its internal representation);
        // we will convert non-whitespace characters into a usable form as we proceed.
        final char[] qqraw = str.toCharArray();

        // Count the non-whitespace characters and the padding characters at the end.
        int rawLength = 0;     // counts length of string without whitespace
        int padLength = 0;     // counts instances of valid padding chars from end

        for (int i=0; i<qqraw.length; ++i)
        {
            if (Character.isWhitespace(qqraw[i]))
                continue;

            ++rawLength;

            // Only padding at the very end is counted, because any non-padding character resets
            // the count.
            if (qqraw[i] == padChar)
                ++padLength;
            else
                padLength = 0;
        }

        // Now verify that the raw character length is an integer multiple of 4.
        if ((rawLength % 4) != 0)
        {
            assert(false);
            return null;
        }

        // Number of four-character quantums in the input.
        final int qLength = rawLength / 4;

        // More than two trailing padding characters cannot occur in valid input, so the count is
        // ignored rather than used to shrink the output.
        if (padLength > 2)
        {
            assert(false);
            padLength = 0;
        }

        // Each quantum gives 3 bytes minus the trailing padding, e.g. 8 characters ending in "="
        // give 5 bytes.
        final byte[] qq = new byte[qLength*3 - padLength];  // the decoded byte data
        int index = 0;                          // index into qqraw
        int qIndex = 0;                         // number of decoded bytes
        final int[] b = new int[4];                      // quantum buffer
        final int[] c = new int[3];
        for (int i=0; i<qLength; ++i)
        {
            // Get a quantum's worth of char data.
            for (int j=0; j<4; ++j)
            {
                // Skip all whitespace in the input.
                while (true)
                {
                    // rawLength counted only non-whitespace characters, so this loop always finds
                    // one before the end of the array.
                    if (!Character.isWhitespace(qqraw[index]))
                        break;
                    ++index;
                }

                // Reject non-ASCII characters.
                if (qqraw[index] > 127)
                {
                    assert(false);
                    return null;
                }
                b[j] = qqraw[index++];
            }

            // Decode the quantum.
            final int n = decodeQuantum(b, c);

            if (n == 0)
                return null;

            // Store the bytes in the output array.
            qq[qIndex] = (byte) c[0];
            if (n >= 2)
                qq[qIndex+1] = (byte) c[1];
            if (n >= 3)
                qq[qIndex+2] = (byte) c[2];
            qIndex += n;
        }

        // Sanity check: length of the output array.
        if (qIndex < qq.length)
        {
            assert(false);
            final byte[] ir = new byte[qIndex];
            System.arraycopy(qq, 0, ir, 0, qIndex);
            return ir;
        }

        // Exit.
        return qq;
    }

}
