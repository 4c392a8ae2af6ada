package com.dranetor.reports.exporters.codec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;

public class ByteUtils
{

    /**
     * Wraps a byte array so that toString shows at most getPreviewLength() bytes as hex followed
     * by "...". The array is held by reference, not copied.
     */
    public static class BytePreview
    {
        private byte[] m_data;
        private int m_previewLength = 20;

        public BytePreview( byte[] data )
        {
            m_data = data;
        }

        public byte[] getData()
        {
            return m_data;
        }

        public void setData( byte[] data )
        {
            m_data = data;
        }

        public void setPreviewLength( int previewLength )
        {
            m_previewLength = previewLength;
        }

        public int getPreviewLength()
        {
            return m_previewLength;
        }

        public void clearData()
        {
            m_data = null;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            if ( null == m_data )
            {
                return "null";
            }
            StringBuffer sb = new StringBuffer();
            // The preview is clamped to the data length. For example, 4 bytes with the default
            // preview of 20 give 8 hex characters plus "...".
            int length = m_previewLength;

            if ( m_data.length < length )
            {
                length = m_data.length;
            }

            appendHex( m_data, 0, length, sb );
            sb.append( "..." ); //$NON-NLS-1$ 
            return sb.toString();
        }

    }

    /**
     * Uppercase digits, indexed by a 4-bit nibble value from 0 to 15.
     */
    static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    static final String ZERO_BYTE_HEX = "00";

    /**
     * converts bytes to hex String(FF). always 2 digits, 0x00 returns "00".
     * 
     * @param b
     * @param sb
     */
    public static void appendHex( byte[] b, StringBuffer sb )
    {
        // Converts the whole array. This is the same as appendHex(b, 0, b.length, sb).
        appendHex( b, 0, b.length, sb );
    }

    /**
     * appends bytes as hex string to existing StringBuffer. always 2 digits,
     * 0x00 returns "00".
     * 
     * @param bytes
     * @param start
     * @param count
     * @param buffer
     */
    public static void appendHex( final byte[] bytes, final int start,
            final int count, final StringBuffer buffer )
    {
        // Null is checked before the bounds test, so a null array gets IllegalArgumentException
        // rather than a NullPointerException from bytes.length.
        if ( null == bytes || null == buffer )
        {
            throw new IllegalArgumentException();
        }
        // start must lie inside the array and start + count must not pass its end.
        if ( start >= bytes.length || start + count > bytes.length )
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        if ( 0 == count )
        {
            return;//Nothing to do
        }

        final int end = start + count;
        for ( int i = start; i < end; i++ )
        {
            // The mask turns the signed byte into 0..255, so (byte) 0x9C gives 156, which prints
            // as "9C".
            int ub = bytes[i] & 0xFF;
            // Both branches emit exactly two characters per byte, so the output length is always 2
            // * count.
            if ( 0 == ub )
            {
                buffer.append( ZERO_BYTE_HEX );
            }
            else
            {
                //We append higher 4 bits first, and lower last, then      
                buffer.append( HEX_DIGITS[ ( ub >> 4 ) & 0xF ] );
                buffer.append( HEX_DIGITS[ ub & 0xF ] );
            }
        }
    }

    /**
     * writes bytes as hex string to the given Writer. always 2 digits,
     * 0x00 writes "00".
     * 
     * @param bytes
     * @param w
     */
    public static void writeHex( final byte[] bytes, final Writer w )
            throws IOException
    {
        // Writes the whole array. This is the same as writeHex(bytes, 0, bytes.length, w).
        writeHex( bytes, 0, bytes.length, w );
    }

    /**
     * writes bytes as hex string to the given Writer. always 2 digits,
     * 0x00 writes "00".
     * 
     * @param bytes
     * @param start
     * @param count
     * @param w
     */
    public static void writeHex( final byte[] bytes, final int start,
            final int count, final Writer w ) throws IOException
    {
        // Same argument rules and output format as appendHex, but sent to a Writer. IOException
        // from the Writer propagates and may leave partial output.
        if ( null == bytes || null == w )
        {
            throw new IllegalArgumentException();
        }
        if ( start >= bytes.length || start + count > bytes.length )
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        if ( 0 == count )
        {
            return;//Nothing to do
        }

        final int end = start + count;
        for ( int i = start; i < end; i++ )
        {
            int ub = bytes[i] & 0xFF;
            if ( 0 == ub )
            {
                w.write( ZERO_BYTE_HEX );
            }
            else
            {
                //We append higher 4 bits first, and lower last, then      
                w.write( HEX_DIGITS[ ( ub >> 4 ) & 0xF ] );
                w.write( HEX_DIGITS[ ub & 0xF ] );
            }
        }
    }

    public static int longToInt( long value )
    {
        int i = (int) value;

        //verify no loss of magnitude
        long cry = 0xFFFFFFFFL & value;
        if ( value != cry )
        {
            throw new ClassCastException( "long to int cast: loss of data" );
        }
        return i;
    }

    /**
     * Accepts 0..65535 only, and negative values throw. Values above 32767 come back negative as
     * the bit pattern, so 40000 gives -25536.
     */
    public static short longToShort( long value )
    {
        short s = (short) value;

        //verify no loss of magnitude
        long cry = 0xFFFF & value;
        if ( value != cry )
        {
            throw new ClassCastException( "long to short cast: loss of data" );
        }
        return s;
    }

    /**
     * Accepts 0..255 only. Values above 127 come back negative, so 200 gives -56.
     */
    public static byte longToByte( long value )
    {
        byte b = (byte) value;

        //verify no loss of magnitude
        long cry = 0xFF & value;
        if ( value != cry )
        {
            throw new ClassCastException( "long to byte cast: loss of data" );
        }
        return b;
    }

    /**
     * Accepts 0..65535 only. As with longToShort, 40000 gives -25536.
     */
    public static short intToShort( int value )
    {
        short s = (short) value;

        //verify no loss of magnitude
        int cry = 0xFFFF & value;
        if ( value != cry )
        {
            throw new ClassCastException( "int to short cast: loss of data" );
        }
        return s;
    }

    /**
     * Accepts 0..255 only, so 255 gives -1 and -1 throws.
     */
    public static byte intToByte( int value )
    {
        byte b = (byte) value;

        //verify no loss of magnitude
        int cry = 0xFF & value;
        if ( value != cry )
        {
            throw new ClassCastException( "int to short cast: loss of data" );
        }
        return b;
    }

    /**
     * Accepts 0..255 only, and any negative short throws.
     */
    public static byte shortToByte( short value )
    {
        byte b = (byte) value;

        //verify no loss of magnitude
        short cry = (short) ( 0xFF & value );
        if ( value != cry )
        {
            throw new ClassCastException( "int to short cast: loss of data" );
        }
        return b;
    }

    /**
     * Prints to standard output. The three figures are byte counts from Runtime.
     */
    public static void printMemoryStats( String msg )
    {
        System.out.println( msg );
        Runtime rt = Runtime.getRuntime();

        System.out.println( "FreeMem = " + rt.freeMemory() );
        System.out.println( "MaxMem = " + rt.maxMemory() );
        System.out.println( "TotalMem = " + rt.totalMemory() );
    }

    /**
     * Clean up the contents of a directory
     * 
     * @param dir
     *            the directory to clean
     * @param recurse
     *            indicate whether function should descend into subdirectories
     */
    public static void deleteContents( File dir, boolean recurse )
    {
        // listFiles returns null when dir is not a directory or cannot be read. That case, like an
        // empty directory, returns without doing anything.
        File[] files = dir.listFiles();
        if ( null == files || 0 == files.length )
        {
            return;
        }

        // dir itself is never removed. Failed deletes are not reported, because the delete()
        // results are ignored.
        for ( int i = 0; i < files.length; i++ )
        {
            //Does it need deleted?
            if ( files[i].isFile() )
            {
                files[i].delete();
            }
            else if ( recurse )
            {
                if ( files[i].isDirectory() )
                {
                    // Subdirectories are emptied first because File.delete removes only empty
                    // directories. Without recurse they are left untouched.
                    deleteContents( files[i], true );
                    files[i].delete();
                }
            }
        }
    }

    public static void writeFile( String fileName, byte[] buf, int offset,
            int length ) throws IOException, FileNotFoundException
    {
        File f = new File( fileName );

        if ( false == f.exists() )
        {
            f.createNewFile();
        }

        // FileOutputStream truncates an existing file, so earlier content is replaced rather than
        // appended.
        FileOutputStream fos = new FileOutputStream( f );
        try
        {
            fos.write( buf, offset, length );
        }
        finally
        {
            fos.close();
        }
    }

}
