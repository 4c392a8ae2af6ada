package com.dranetor.common.keycode;

/**
 * This helper class implements the CRC-32 checksum (compatible with the 
 * ZIP version of CRC32).
 */
class Crc32Calc
{
    private final static int[] crcTable = new int[ 256 ];
    static
    {
        // Initialize the CRC table.  This holds a CRC of all possible 8-bit 
       	// values.  It is combined in quarter-word-size pieces in the routine 
       	// below to compute the next CRC32 value for an array of data.
       	for ( int val = 0; val < 256; val++ )
        {

        	int crc = val;
            int jj;

            for ( jj = 8; --jj >= 0; )
            	if ( (crc & 1) != 0 )
               		crc = 0xedb88320 ^ ((crc >> 1) & 0x7fffffff);
            else
               		crc = (crc >> 1) & 0x7fffffff;

        	crcTable[ val ] = crc;
        }
    }

    // Update a CRC value with the low 32-bits of word.
    private static int crcUpdateWord( int crc, int word )
    {
    	for ( int ii = 0; ii < 4; ii++ )
        {
                int val = ((crc) ^ word) & 255;
        	crc = crcTable[ val ] ^ ((crc >> 8) & 0xffffff);
        	word = word >> 8;
        }

        return crc;
    }
	
	// Get the CRC for a sequence of integers	
    public static int crcOfInts( int[] values, int valueCount )
    {
        int crc = -1;
            
        for(int ix=0; ix<valueCount; ++ix)
        	crc = crcUpdateWord( crc, values[ix] );
        
        return ~crc;        
    }
    
    public static int crcOfBits( BitString bits )
    {
        int crc = -1;

        // Run the bits through the table, at most 8 bits at a time.
        int offset = 0;
        while ( offset < bits.bitCapacity )
        {
            int count = Math.min(8, bits.bitCapacity-offset);
        	int combined = (int) bits.readBits( offset, count );
            crc = (crcTable[ (crc ^ combined) & 255 ] ^ ((crc >> 8) & 0xffffff));

            offset += 8;
        }

        // Return the final crc value.
        return ~crc;
    }
}
