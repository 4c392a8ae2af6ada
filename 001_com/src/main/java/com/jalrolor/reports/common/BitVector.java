/*
 * Static helpers that test, set, clear and count bits in an int, a long or a byte array, with
 * positions counted from the least significant bit. The int and long forms return new values,
 * while the array forms change the array in place.
 */
package com.jalrolor.reports.common;

public class BitVector {
    private BitVector() {
    }

    /**
     * Java uses only the low five bits of an int shift distance, so position 32 tests bit 0 rather
     * than failing; the long forms below shift 1L and take positions 0 to 63.
     */
    public static final boolean isBitSet( int nBits, int iBitToTest ) {
        return ( nBits & ( 1 << iBitToTest ) ) != 0;
    }

    public static final boolean isBitClear( int nBits, int iBitToTest ) {
        return ( nBits & ( 1 << iBitToTest ) ) == 0;
    }

    public static final int clearBit( int nBits, int iBitToClear ) {
        return nBits & ( ~( 1 << iBitToClear ) );
    }

    public static final int setBit( int nBits, int iBitToSet ) {
        return nBits | ( 1 << iBitToSet );
    }

    public static final boolean isLongBitSet( long nBits, int iBitToTest ) {
        return ( nBits & ( 1L << iBitToTest ) ) != 0;
    }

    public static final boolean isLongBitClear( long nBits, int iBitToTest ) {
        return ( nBits & ( 1L << iBitToTest ) ) == 0;
    }

    public static final long clearLongBit( long nBits, int iBitToClear ) {
        return nBits & ( ~( 1L << iBitToClear ) );
    }

    public static final long setLongBit( long nBits, int iBitToSet ) {
        return nBits | ( 1L << iBitToSet );
    }

    private static final short[] BIT_MASKS = {1, 2, 4, 8, 16, 32, 64, 128};

    /**
     * Bit i lives in byte i>>3 under mask BIT_MASKS[i&7]: bit 10 is byte 1, mask 4. A position
     * past the array end throws ArrayIndexOutOfBoundsException.
     */
    public static final boolean isArrayBitSet( byte[] bits, int iBitToTest ) {
        return ( bits[iBitToTest >> 3] & BIT_MASKS[iBitToTest & 7] ) != 0;
    }

    public static final boolean isArrayBitClear( byte[] bits, int iBitToTest ) {
        return ( bits[iBitToTest >> 3] & BIT_MASKS[iBitToTest & 7] ) == 0;
    }

    public static final void setArrayBit( byte[] bits, int iBitToSet ) {
        int i2 = iBitToSet >> 3;
        bits[i2] = (byte) (bits[i2] | BIT_MASKS[iBitToSet & 7]);
    }

    public static final void clearArrayBit( byte[] bits, int iBitToClear ) {
        int i2 = iBitToClear >> 3;
        bits[i2] = (byte) (bits[i2] & ( ~BIT_MASKS[iBitToClear & 7] ));
    }

    /**
     * Rounds up to whole bytes: 9 bits need 2, 8 need 1 and 0 need 0.
     */
    public static final int bytesForBits( int nBits ) {
        return ( nBits + 7 ) / 8;
    }

    /**
     * Splits the value into 32-bit halves, then 16-bit, then 8-bit pieces and sums their counts;
     * the casts do the truncation.
     */
    public static final int countLongBits( long nBits ) {
        return countIntBits( (int) ( nBits & ( ~0L ) ) ) + countIntBits( (int) ( ( nBits >> 32 ) & ( ~0L ) ) );
    }

    public static final int countIntBits( int nBits ) {
        return countShortBits( (short) ( nBits & 65535 ) ) + countShortBits( (short) ( ( nBits >> 16 ) & 65535 ) );
    }

    public static final int countShortBits( short nBits ) {
        return countByteBits( (byte) ( nBits & 255 ) ) + countByteBits( (byte) ( ( nBits >> 8 ) & 255 ) );
    }

    /**
     * -1 (all ones) returns 8 at once. Each shift masks with Byte.MAX_VALUE to clear the sign bit;
     * without it a negative byte would stay negative after >> and the loop would not end. Example:
     * -128 becomes 64 after one step and then reaches 0, counting one bit.
     */
    public static final int countByteBits( byte nBits ) {
        int total = 0;
        if ( -1 == nBits ) {
            return 8;
        }
        while ( 0 != nBits ) {
            total += nBits & 1;
            nBits = (byte) ( ( nBits >> 1 ) & Byte.MAX_VALUE );
        }
        return total;
    }

    public static final int countArrayBits( byte[] bits ) {
        int total = 0;
        for ( int i2 = 0; i2 < bits.length; i2++ ) {
            total += countByteBits( bits[i2] );
        }
        return total;
    }
}
