package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;

public class UnsignedByte 
{
    public static final int SIZE = 1;

    public static byte ReadValue( InputStream in ) throws IOException
    {
        // Returns the raw signed byte. Pass it through toUnsigned to get 0..255.
        return (byte)in.read();
    }


    @SuppressWarnings({"PointlessBitwiseExpression"})
    public static int ReadValue( byte[] buf )
    {
       return  ReadValue( buf, 0 );
    }


    @SuppressWarnings({"PointlessBitwiseExpression"})
    public static int ReadValue( byte[] buf, int offset )
    {
        // The mask gives 0..255.
        return buf[offset] & 0xff;
    }

    /**
     * Convert a byte to its unsigned value.
     *
     * @param b the byte to convert
     * @return the byte converted to unsigned
     */

    public static int toUnsigned( byte b )
    {
        return b & 0xFF;
    }

    // Short names used by the table readers and writers.
    public static byte read( InputStream in ) throws IOException { return ReadValue( in ); }
    public static int toInt( byte b ) { return toUnsigned( b ); }
}
