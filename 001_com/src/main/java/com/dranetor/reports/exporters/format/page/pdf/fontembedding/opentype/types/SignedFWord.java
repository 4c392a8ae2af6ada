/*
 * Reads and writes a signed 16-bit big-endian font-unit value, using the same byte layout as
 * SignedShort, with short-named forwarders.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SignedFWord
{
    public static final int SIZE = SignedShort.SIZE;

    public static short ReadValue( InputStream in ) throws IOException
    {
        // The two bytes are joined into 16 bits, and the short cast restores the sign; for
        // example, the bytes FF 38 read as -200.
        return (short) ((in.read() << 8) & 0xff00 | (in.read()) & 0xff);
    }

    public static void WriteValue( short value, OutputStream out ) throws IOException
    {
        // Masking with 0xff00 before the shift keeps the high byte in 0..255 even for negative
        // values.
        out.write( (value & 0xff00) >> 8 );
        out.write( value & 0xff );
    }

    public static short toShort( short value  )
    {
        return value;
    }

    // Short names used by the table readers and writers.
    public static short read( InputStream in ) throws IOException { return ReadValue( in ); }
    public static void write( short value, OutputStream out ) throws IOException { WriteValue( value, out ); }
}
