/*
 * Handles four-byte OpenType table tags held as big-endian ints. It reads tags from streams or
 * arrays, builds them from strings, splits them into bytes or chars, and compares them with
 * strings, byte arrays or char arrays. The static methods carry the logic; a Tag instance wraps
 * one int and passes it to them, and the short-named statics forward to the long-named ones.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types;

import java.io.IOException;
import java.io.InputStream;

public class Tag
{
    public static final int SIZE = 4;

    public static int ReadValue( InputStream in ) throws IOException
    {
        int tag;
        // The first byte read lands in the top eight bits, so the result equals fromString of the
        // same four characters.
        tag = (in.read() << 24) & 0xff000000;
        tag |= (in.read() << 16) & 0x00ff0000;
        tag |= (in.read() << 8) & 0x0000ff00;
        tag |= (in.read()) & 0x000000ff;
        return tag;
    }

    public static int ReadValue( byte[] buf )
    {
        return ReadValue( buf, 0 );
    }

    public static int ReadValue( byte[] buf, int offset )
    {
        int tag;
        tag = (buf[offset] << 24) & 0xff000000;
        tag |= (buf[offset + 1] << 16) & 0x00ff0000;
        tag |= (buf[offset + 2] << 8) & 0x0000ff00;
        tag |= buf[offset + 3] & 0x000000ff;
        return tag;
    }

    private final int value;

    /**
     * Convert a string-based tag into the integer tag representation used
     * internally by the OpenType specification.  Truncates (really this is an
     * error) any tags that are larger than 4 bytes.
     * @param tag the string representation of the tag (e.g. "head" "cmap" etc.)
     * @return an integer representation of the tag
     */
    public static int fromString( String tag )
    {
        // Only the first four characters are used, each cut to its low eight bits, so "head"
        // becomes 0x68656164. A string shorter than four characters makes charAt throw
        // StringIndexOutOfBoundsException.
        return (tag.charAt( 0 ) & 0xFF) << 24
                | (tag.charAt( 1 ) & 0xFF) << 16
                | (tag.charAt( 2 ) & 0xFF) << 8
                | tag.charAt( 3 ) & 0xFF;
    }

    public static byte byteAt( int tag, int index )
    {
        // Index 0 is the most significant byte; any index outside 0..3 throws
        // IndexOutOfBoundsException.
        switch (index)
        {
        case 0:
            // The shift is arithmetic, but the byte cast keeps only the low eight bits, so the
            // result is the tag byte either way.
            return (byte) ((tag & 0xFF000000) >> 24);
        case 1:
            return (byte) ((tag & 0x00FF0000) >> 16);
        case 2:
            return (byte) ((tag & 0x0000FF00) >> 8);
        case 3:
            return (byte) ((tag & 0x000000FF));
        default:
                throw new IndexOutOfBoundsException();
        }
    }

    public static char charAt( int tag, int index )
    {
        // The byte is widened to char through int, so bytes 0x80 and above become chars in the
        // 0xFF80 range.
        return (char) byteAt( tag , index );
    }

    public char charAt( int index )
    {
        return charAt( value , index );
    }

    public byte byteAt( int index )
    {
        return byteAt( value , index );
    }

    public static boolean isTag( int tag, String elements )
    {
        // Strings longer than four characters never match. The loop reads four characters, so a
        // shorter string throws. A zero tag byte also matches a space, so a tag with the bytes
        // 'c', 'v', 't', 0 matches "cvt ".
        if (elements.length() > 4)
        {
            return false;
        }
        boolean result = true;
        for (int i = 0; result && i < 4; i++)
        {
            // allow for truncated tags: a zero byte matches a space
            char character = charAt(tag, i);
            char compare = elements.charAt(i);
            result = (character == compare) || ((character == 0) && (compare == ' '));
        }
        return result;
    }

    @SuppressWarnings({"RedundantIfStatement"})
    public static boolean isTag( int tag, byte[] elements )
    {
        // Byte arrays need exactly four entries and must match byte for byte, with no
        // zero-for-space allowance.
        if (elements.length != 4)
        {
            return false;
        }
        boolean result = byteAt(tag, 0) == elements[0];
        if (result) result = byteAt(tag, 1) == elements[1];
        if (result) result = byteAt(tag, 2) == elements[2];
        if (result) result = byteAt(tag, 3) == elements[3];
        return result;
    }

    public static boolean isTag( int tag, char[] elements )
    {
        // Char arrays need exactly four entries and use the same zero-matches-space rule as the
        // String form.
        if (elements.length != 4)
        {
            return false;
        }
        if (elements.length > 4)
        {
            return false;
        }
        boolean result = true;
        for (int i = 0; result && i < 4; i++)
        {
            // allow for truncated tags: a zero byte matches a space
            char character = charAt(tag, i);
            result = (character == elements[i]) || ((character == 0) && (elements[i] == ' '));
        }
        return result;
    }

    public static boolean equals( int tag1, int tag2 )
    {
        // A plain int comparison; equal ints mean equal tags, because the tag's four bytes fill
        // the int exactly.
        return tag1 == tag2;
    }

    public Tag( int value )
    {
        this.value = value;
    }

    public boolean equals( Integer _tag )
    {
        // The argument is unboxed, so a null Integer throws NullPointerException.
        return _tag.intValue() == value;
    }

    public boolean isTag( String tag )
    {
        return isTag( value , tag );
    }

    public boolean isTag( byte[] tag )
    {
        return isTag( value , tag );
    }

    public boolean isTag( char[] tag )
    {
        return isTag( value , tag );
    }

    public boolean equals( Tag t )
    {
        return t.value == value;
    }

    public static String toText( int tag )
    {
        // Each byte becomes a char and the four are joined; for ASCII tags this reverses
        // fromString, so 0x68656164 gives "head".
        char c1 = charAt(tag, 0);
        char c2 = charAt(tag, 1);
        char c3 = charAt(tag, 2);
        char c4 = charAt(tag, 3);

        return  "" + c1 + c2 + c3 + c4;
    }
    
    @Override
    public String toString()
    {
        return toText( value );
    }

    // Short names used by the table readers and writers.
    public static int read( InputStream in ) throws IOException { return ReadValue( in ); }
    public static int readAt( byte[] buf, int offset ) { return ReadValue( buf, offset ); }
    public static boolean matches( int tag, String elements ) { return isTag( tag, elements ); }
    public static boolean equalTags( int tag1, int tag2 ) { return equals( tag1, tag2 ); }
    public static int toCode( String tag ) { return fromString( tag ); }
}
