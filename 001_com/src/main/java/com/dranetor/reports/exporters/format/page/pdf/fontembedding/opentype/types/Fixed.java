/*
 * Reads and writes 32-bit big-endian values and splits them into a high and a low 16-bit half,
 * which the table code uses to compare version numbers. The static methods work on raw ints. The
 * instance methods wrap one value and delegate to them, and the short-named statics forward to the
 * long-named ones.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Fixed
{
    public static final int SIZE = 4;

    private final int value;

    public Fixed( int value )
    {
        this.value = value;
    }

    public static void WriteValue( int fixed, OutputStream out ) throws IOException
    {
        int tmp = fixed;
        // Most significant byte first; for example, 0x00010000 is written as 00 01 00 00.
        out.write( (tmp >> 24) & 0xff );// MSB
        out.write( (tmp >> 16) & 0xff );
        out.write( (tmp >> 8) & 0xff );
        out.write( (tmp) & 0xff );// LSB
    }

    public static int ReadValue( InputStream in ) throws IOException
    {
        int fixed;
        // Each byte is masked into its own eight-bit lane, so sign extension from the shift cannot
        // spill into the other bytes.
        fixed = (in.read() << 24) & 0xff000000;
        fixed |= (in.read() << 16) & 0x00ff0000;
        fixed |= (in.read() << 8) & 0x0000ff00;
        fixed |= (in.read()) & 0x000000ff;
        return fixed;
    }

    public static int ReadValue( byte[] buf )
    {
        return ReadValue( buf, 0 );
    }

    public static int ReadValue( byte[] buf, int offset )
    {
        int fixed;
        // Array bytes are signed, so the masks stop a byte such as 0x80 from setting the upper
        // bits when it is widened.
        fixed = (buf[offset] << 24) & 0xff000000;
        fixed |= (buf[offset + 1] << 16) & 0x00ff0000;
        fixed |= (buf[offset + 2] << 8) & 0x0000ff00;
        fixed |= buf[offset + 3] & 0x000000ff;
        return fixed;
    }

    public static int majorPart( int value )
    {
        // An arithmetic shift followed by a mask, so the top half comes out in 0..65535 even for
        // negative values; for example, 0x00018000 gives major 1 and minor 0x8000.
        return (value >> 16) & 0xffff;
    }

    public static int minorPart( int value )
    {
        return (value) & 0xffff;
    }

    public static boolean isVersion( int value, int major, int minor )
    {
        // True only when both halves match; for example, 0x00010000 matches version 1.0.
        return majorPart( value ) == major && minorPart( value ) == minor;
    }

    public int getMajor()
    {
        return majorPart( value );
    }

    public int getMinor()
    {
        return minorPart( value );
    }

    public boolean isVersion( int major, int minor )
    {
        return isVersion( value, major, minor );
    }

    // Short names used by the table readers and writers.
    public static int read( InputStream in ) throws IOException { return ReadValue( in ); }
    public static void write( int fixed, OutputStream out ) throws IOException { WriteValue( fixed, out ); }
    public static int majorOf( int value ) { return majorPart( value ); }
    public static int minorOf( int value ) { return minorPart( value ); }
    public static boolean matches( int value, int major, int minor ) { return isVersion( value, major, minor ); }
    public static int read( byte[] buf ) { return ReadValue( buf ); }
}
