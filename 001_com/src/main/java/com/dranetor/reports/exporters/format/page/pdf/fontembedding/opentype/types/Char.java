package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;

/**
 * Basic OpenType char data type.
 */
public class Char
{

    /** Size of the char, in bytes. */
    public static final int SIZE = 1;

    /**
     * At end of stream read() returns -1, which casts to byte -1 and so cannot be told apart from
     * a 0xFF byte.
     */
    public static byte ReadValue( InputStream in ) throws IOException
    {
        return (byte)in.read();
    }

    public static int ReadValue( byte[] buf, InputStream in ) throws IOException
    {
        // Fills as much of buf as the stream allows and returns the count read, or -1 at end of
        // stream.
        return in.read( buf );
    }

    /**
     * Converts a byte to a signed int
     * @param b a byte value to "widen" to signed int.
     * @return a signed int
     */
    public static int toSignedInt( byte b )
    {
        // Example: 0x80 widens to -128 and 0x7F to 127.
        int value = 0;
        if ((b & 0x80) != 0)
        {
            value |= 0xffff0000; // high order bit for int
        }
        value |= b;
        return value;
    }

    public static int toInt( byte[] b )
    {
        // Uses only the first element, sign-extended.
        return b[0];
    }

    // Short names used by the table readers and writers.
    public static byte readByte( InputStream in ) throws IOException { return ReadValue( in ); }
    public static int read( byte[] buf, InputStream in ) throws IOException { return ReadValue( buf, in ); }
}
