/*
 * Reads and writes an unsigned 16-bit big-endian font-unit value kept in a short, with toUnsigned
 * giving its value in 0..65535.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnsignedFWord
{
    public static final int SIZE = UnsignedShort.SIZE;

    public static short ReadValue( InputStream in ) throws IOException
    {
        return (short) ((in.read() << 8) & 0xff00 | (in.read()) & 0xff);
    }

    public static int toUnsigned( short value )
    {
        // The mask removes the sign the short carries; for example, the short -1 (bytes FF FF)
        // gives 65535.
        return value & 0xffff;
    }

    public static void WriteValue( short value, OutputStream out ) throws IOException
    {
        // Writes the high byte first; the 0xff00 mask keeps the shifted value in 0..255 for shorts
        // with the top bit set.
        out.write( (value & 0xff00) >> 8 );
        out.write( value & 0xff );
    }

    // Short names used by the table readers and writers.
    public static short read( InputStream in ) throws IOException { return ReadValue( in ); }
    public static void write( short value, OutputStream out ) throws IOException { WriteValue( value, out ); }
}
