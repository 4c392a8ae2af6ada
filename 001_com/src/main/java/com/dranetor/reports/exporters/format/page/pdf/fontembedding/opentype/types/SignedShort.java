/*
 * Big-endian signed 16-bit reads and writes, against either a stream or a byte array at an offset.
 * The array forms touch exactly the two bytes at offset and offset + 1.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SignedShort
{
    public static final int SIZE = 2;

    public static short ReadValue( InputStream in ) throws IOException
    {
        // Java evaluates operands left to right, so the first byte read becomes the high byte.
        return (short) ((in.read() << 8) & 0xff00 | (in.read()) & 0xff);
    }

    public static void WriteValue( short value, OutputStream out ) throws IOException
    {
        out.write( (value >> 8) & 0xff );
        out.write( value & 0xff );
    }

    public static short toShort( short value  )
    {
        return value;
    }

    public static short ReadValue( byte[] buf )
    {
        return ReadValue( buf, 0 );
    }

    @SuppressWarnings({"PointlessBitwiseExpression"})
    public static short ReadValue( byte[] buf, int offset )
    {
        // Both bytes are masked to 0..255 before they are joined, and the short cast gives the
        // sign; for example, 80 00 reads as -32768.
        return (short) (((buf[offset] << 8) & 0xff00) | (buf[offset + 1]) & 0xff);
    }


    public static void WriteValue( short value, byte[] buf, int offset )
    {
        // Writes the high byte at offset and the low byte at offset + 1, mirroring ReadValue.
        buf[offset] = (byte) ((value >> 8) & 0xff);
        buf[offset + 1] = (byte) ((value) & 0xff);
    }

    // Short names used by the table readers and writers.
    public static short read( InputStream in ) throws IOException { return ReadValue( in ); }
    public static short readAt( byte[] buf, int offset ) { return ReadValue( buf, offset ); }
    public static void write( short value, OutputStream out ) throws IOException { WriteValue( value, out ); }
    public static void writeAt( short value, byte[] buf, int offset ) { WriteValue( value, buf, offset ); }
}
