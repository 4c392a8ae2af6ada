/*
 * Reads and writes unsigned 32-bit big-endian values carried in a Java int. toLong and toInt
 * convert between that int and its long value in 0..4294967295. The stream and array forms use the
 * same byte order. An instance wraps one value for getValue and WriteValue, and the short-named
 * statics forward to the long-named ones.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnsignedLong
{
    public static final int SIZE = 4;

    private final int value;
    
    public static int ReadValue( InputStream in ) throws IOException
    {
        // Each byte is masked before shifting, so all 32 bits are kept; for example, bytes FF FF
        // FF FE give the int -2, which toLong turns into 4294967294.
        int tmpInt = ((in.read() & 0xFF) << 24);
        tmpInt |= ((in.read() & 0xFF) << 16);
        tmpInt |= ((in.read() & 0xFF) << 8);
        tmpInt |= ((in.read() & 0xFF));
        return tmpInt;
    }

    public static void ReadArray( int array[], InputStream in ) throws IOException
    {
        // Fills the whole array in index order, reading four bytes per entry.
        for (int i = 0; i < array.length; i++)
        {
            array[i] = ReadValue( in );
        }
    }

    public static long toLong( int value )
    {
        long temp = value;
        // The long mask clears the sign extension from widening, so a negative int maps to its
        // unsigned value.
        temp &= 0xFFFFFFFFl;
        return temp;
    }

    public static int toInt( long l )
    {
        // Keeps only the low 32 bits, so larger longs wrap; for example, 4294967296 becomes 0.
        return (int) (l & 0xFFFFFFFFl);
    }

    public long getValue(){
        return toLong( this.value );
    }


    public UnsignedLong( int value )
    {
        this.value = value;
    }

    public static void WriteValue( int unsignedInt, OutputStream out ) throws IOException
    {
        int tmpInt = unsignedInt;
        out.write( (tmpInt >> 24) & 0xff );// MSB
        out.write( (tmpInt >> 16) & 0xff );
        out.write( (tmpInt >> 8) & 0xff );
        out.write( (tmpInt) & 0xff );// LSB
    }


    public void WriteValue( OutputStream out ) throws IOException
    {
        WriteValue( value, out );
    }

    public static int ReadValue( byte[] buf )
    {
        return ReadValue( buf, 0 );
    }


    public static int ReadValue( byte[] buf, int offset )
    {
        // The post-increments move only the local offset, so the caller must advance its own
        // position by SIZE.
        int tmpInt = ((buf[offset++] & 0xFF) << 24);
        tmpInt |= ((buf[offset++] & 0xFF) << 16);
        tmpInt |= ((buf[offset++] & 0xFF) << 8);
        tmpInt |= ((buf[offset++] & 0xFF));
        return tmpInt;
    }

    public static void WriteValue( int unsignedInt, byte[] buf, int offset )
    {
        int tmp = unsignedInt;
        // Uses the same byte order as the stream form and writes to offset through offset + 3.
        buf[offset++] = (byte) ((tmp >> 24) & 0xFF);// MSB
        buf[offset++] = (byte) ((tmp >> 16) & 0xFF);
        buf[offset++] = (byte) ((tmp >> 8) & 0xFF);
        buf[offset++] = (byte) ((tmp) & 0xFF);// LSB
    }

    // Short names used by the table readers and writers.
    public static int read( InputStream in ) throws IOException { return ReadValue( in ); }
    public static int readAt( byte[] buf, int offset ) { return ReadValue( buf, offset ); }
    public static void write( int unsignedInt, OutputStream out ) throws IOException { WriteValue( unsignedInt, out ); }
    public static void writeAt( int unsignedInt, byte[] buf, int offset ) { WriteValue( unsignedInt, buf, offset ); }
}
