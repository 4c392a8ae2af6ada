/*
 * Converts byte arrays to and from Base64 text using the standard 64-character alphabet with '='
 * padding. encode walks the input three bytes at a time and hands each group to encodeGroup, which
 * packs the bits into four 6-bit indices and maps them to characters. decode first counts
 * non-whitespace characters and the trailing '=' run to size its output, then feeds four
 * characters at a time to decodeGroup, which uses decodeChar to turn each character back into its
 * 6-bit value. Malformed text raises a CrystalAssert and makes decode return null; a null string
 * passed to decode throws instead.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class Base64 {
    private Base64() {
    }

    /**
     * Index 64 holds the pad character, so entries 0 to 63 are the digit symbols and PAD_CHAR is
     * read from the same array.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static final char PAD_CHAR = ALPHABET[64];

    /**
     * Packs up to three 8-bit values into four 6-bit alphabet characters, stored as ints in
     * output. Inputs come from signed bytes, so the & masks after each shift drop the
     * sign-extended high bits. Example: 77, 97, 110 give indices 19, 22, 5, 46, which map to
     * "TWFu".
     */
    private static void encodeGroup( int[] input, int nInBytes, int[] output ) {
        if ( input == null || output == null || 0 == nInBytes || nInBytes > input.length ) {
            throw new IllegalArgumentException();
        }
        // A count above three asserts but is clamped, so the steps below still read only input[0]
        // to input[2].
        if ( nInBytes > 3 ) {
            CrystalAssert.assertTrue( false );
            nInBytes = 3;
        }
        output[0] = ( input[0] >> 2 ) & 63;
        output[1] = ( input[0] & 3 ) << 4;
        if ( nInBytes > 1 ) {
            output[1] = output[1] | ( ( input[1] >> 4 ) & 15 );
            output[2] = ( input[1] & 15 ) << 2;
        } else {
            output[2] = 0;
        }
        if ( nInBytes > 2 ) {
            output[2] = output[2] | ( ( input[2] >> 6 ) & 3 );
            output[3] = input[2] & 63;
        } else {
            output[3] = 0;
        }
        for ( int i2 = 0; i2 < 4; i2++ ) {
            CrystalAssert.assertTrue( ( output[i2] & 63 ) == output[i2] );
            output[i2] = output[i2] & 63;
        }
        output[0] = ALPHABET[output[0]];
        output[1] = ALPHABET[output[1]];
        // Positions 2 and 3 become PAD_CHAR when fewer than two or three bytes were supplied; the
        // single byte 77 yields indices 19 and 16 and then two pads, giving "TQ==".
        if ( nInBytes >= 2 ) {
            output[2] = ALPHABET[output[2]];
        } else {
            output[2] = PAD_CHAR;
        }
        if ( nInBytes >= 3 ) {
            output[3] = ALPHABET[output[3]];
        } else {
            output[3] = PAD_CHAR;
        }
    }

    /**
     * A-Z map to 0-25, a-z to 26-51, digits to 52-61, '+' to 62 and '/' to 63. The pad character
     * returns 64 and any other character asserts and returns 65, so callers tell padding (64) from
     * an unknown character (above 64) by value.
     */
    private static int decodeChar( int ch ) {
        int result = 0;
        if ( ch >= 65 && ch <= 90 ) {
            result = ch - 65;
        } else if ( ch >= 97 && ch <= 122 ) {
            result = ( ch - 97 ) + 26;
        } else if ( ch >= 48 && ch <= 57 ) {
            result = ( ch - 48 ) + 52;
        } else if ( ch == 43 ) {
            result = 62;
        } else if ( ch == 47 ) {
            result = 63;
        } else if ( ch == PAD_CHAR ) {
            result = 64;
        } else {
            CrystalAssert.assertTrue( false );
            result = 65;
        }
        return result;
    }

    /**
     * Turns four characters into one to three bytes and returns how many are valid, or 0 for a
     * malformed group. Example: "TQ==" gives 19, 16, 64, 64; output[0] becomes 19<<2 | (16>>4 & 3)
     * = 77 and the pads leave the count at 1.
     */
    private static int decodeGroup( int[] input, int[] output ) {
        if ( input == null || input.length < 4 || output == null || output.length < 3 ) {
            throw new IllegalArgumentException();
        }
        output[0] = 0;
        output[1] = 0;
        output[2] = 0;
        int nOutBytes = 1;
        int d0 = decodeChar( input[0] );
        int d1 = decodeChar( input[1] );
        int d2 = decodeChar( input[2] );
        int d3 = decodeChar( input[3] );
        // Padding may not appear in the first two positions and no position may hold an unknown
        // character (65); either case returns 0, which decode turns into a null result.
        if ( d0 >= 64 || d1 >= 64 || d2 > 64 || d3 > 64 ) {
            CrystalAssert.assertTrue( false );
            return 0;
        }
        // A pad in the third position must be followed by a pad in the fourth; the nested test
        // below counts d3 only when d2 is real, so a value after a lone third-position pad is
        // ignored.
        CrystalAssert.assertTrue( d2 != 64 || d3 == 64 );
        if ( d0 < 64 ) {
            output[0] = d0 << 2;
        }
        if ( d1 < 64 ) {
            output[0] = output[0] | ( ( d1 >> 4 ) & 3 );
            output[1] = ( d1 & 15 ) << 4;
        }
        if ( d2 < 64 ) {
            nOutBytes = nOutBytes + 1;
            output[1] = output[1] | ( ( d2 >> 2 ) & 15 );
            output[2] = ( d2 & 3 ) << 6;
            if ( d3 < 64 ) {
                nOutBytes++;
                output[2] = output[2] | d3;
            }
        }
        CrystalAssert.assertTrue( nOutBytes >= 1 && nOutBytes <= 3 );
        return nOutBytes;
    }

    /**
     * Null or empty input returns null, not an empty string. The output length is the number of
     * three-byte groups, rounded up, times four: 4 bytes need ((4-1)/3+1)*4 = 8 characters.
     */
    public static String encode( byte[] bytes ) {
        if ( null != bytes && 0 != bytes.length ) {
            char[] chars = new char[( ( ( bytes.length - 1 ) / 3 ) + 1 ) * 4];
            int nBytesRemaining = 0;
            int[] tempGroup = new int[3];
            int[] fourCharsOut = new int[4];
            int iOfNextBytesIn = 0;
            int iOfNextStringOut = 0;
            while ( iOfNextBytesIn < bytes.length ) {
                nBytesRemaining = bytes.length - iOfNextBytesIn;
                CrystalAssert.assertTrue( nBytesRemaining > 0 );
                CrystalAssert.assertTrue( nBytesRemaining <= bytes.length );
                tempGroup[0] = bytes[iOfNextBytesIn];
                if ( nBytesRemaining >= 2 ) {
                    tempGroup[1] = bytes[iOfNextBytesIn + 1];
                }
                if ( nBytesRemaining >= 3 ) {
                    tempGroup[2] = bytes[iOfNextBytesIn + 2];
                }
                // tempGroup is reused across groups, so slots past the remaining count still hold
                // bytes from the previous group; encodeGroup ignores them because it reads only
                // nBytesToEncode entries.
                int nBytesToEncode = nBytesRemaining > 3 ? 3 : nBytesRemaining;
                encodeGroup( tempGroup, nBytesToEncode, fourCharsOut );
                chars[iOfNextStringOut + 0] = (char) fourCharsOut[0];
                chars[iOfNextStringOut + 1] = (char) fourCharsOut[1];
                chars[iOfNextStringOut + 2] = (char) fourCharsOut[2];
                chars[iOfNextStringOut + 3] = (char) fourCharsOut[3];
                iOfNextBytesIn += 3;
                iOfNextStringOut += 4;
            }
            return new String( chars );
        }
        return null;
    }

    /**
     * A null string throws NullPointerException from toCharArray. Whitespace anywhere is skipped,
     * so line-wrapped text decodes the same as one unbroken line.
     */
    public static byte[] decode( String sEncoded ) {
        int nPaddings;
        char[] encodedChars = sEncoded.toCharArray();
        int nReal = 0;
        int nPaddings2 = 0;
        // Counts the non-whitespace characters and the run of pads at the end; any non-pad
        // character resets the run, so only trailing pads are counted. "TQ==" gives nReal 4 and
        // nPaddings2 2.
        for ( int i = 0; i < encodedChars.length; i++ ) {
            if ( !Character.isWhitespace( encodedChars[i] ) ) {
                nReal++;
                if ( encodedChars[i] == PAD_CHAR ) {
                    nPaddings = nPaddings2 + 1;
                } else {
                    nPaddings = 0;
                }
                nPaddings2 = nPaddings;
            }
        }
        // Only whole four-character groups are accepted; a count such as 6 asserts and returns
        // null.
        if ( nReal % 4 != 0 ) {
            CrystalAssert.assertTrue( false );
            return null;
        }
        int nGroups = nReal / 4;
        // More than two trailing pads asserts and the output is then sized as if there were none.
        if ( nPaddings2 > 2 ) {
            CrystalAssert.assertTrue( false );
            nPaddings2 = 0;
        }
        // Each group yields three bytes minus the trailing pads: "TWFuTQ==" has 2 groups and 2
        // pads, so 2*3-2 = 4 bytes.
        byte[] result = new byte[( nGroups * 3 ) - nPaddings2];
        int iOfNextByte = 0;
        int iOfNextChar = 0;
        int[] fourChars = new int[4];
        int[] threeBytes = new int[3];
        for ( int i2 = 0; i2 < nGroups; i2++ ) {
            int iFourChars = 0;
            while ( iFourChars < 4 ) {
                // Gathers the next four non-whitespace characters; because nReal counted exactly
                // these, iOfNextChar stays inside the array. Characters above 127 return null
                // before reaching decodeChar.
                if ( !Character.isWhitespace( encodedChars[iOfNextChar] ) ) {
                    if ( encodedChars[iOfNextChar] > 127 ) {
                        CrystalAssert.assertTrue( false );
                        return null;
                    }
                    fourChars[iFourChars] = encodedChars[iOfNextChar];
                    iFourChars++;
                }
                iOfNextChar++;
            }
            // A zero count means decodeGroup found a malformed group, and the whole decode returns
            // null.
            int nBytes = decodeGroup( fourChars, threeBytes );
            if ( 0 == nBytes ) {
                return null;
            }
            result[iOfNextByte + 0] = (byte) threeBytes[0];
            if ( nBytes >= 2 ) {
                result[iOfNextByte + 1] = (byte) threeBytes[1];
            }
            if ( nBytes >= 3 ) {
                result[iOfNextByte + 2] = (byte) threeBytes[2];
            }
            iOfNextByte += nBytes;
        }
        // Pads inside an earlier group produce fewer bytes than the trailing-pad count predicted:
        // "TQ==TQ==" sizes 2*3-2 = 4 but writes 2, so after the assertion the result is copied
        // down to 2 bytes.
        if ( iOfNextByte < result.length ) {
            CrystalAssert.assertTrue( false );
            byte[] newResult = new byte[iOfNextByte];
            System.arraycopy( result, 0, newResult, 0, iOfNextByte );
            result = newResult;
        }
        return result;
    }
}
