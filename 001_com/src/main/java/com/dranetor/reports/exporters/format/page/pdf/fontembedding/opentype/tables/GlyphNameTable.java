/*
 * Extends the postscript table reader with a count word and a run of glyph name bytes that follow
 * a 32-byte fixed part. parse lets the superclass read the fixed part, then reads the rest
 * starting at byte 32. writeFields and getLength follow the same layout.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Char;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings({"NonConstantFieldWithUpperCaseName", "FieldCanBeLocal"})
class GlyphNameTable extends PostscriptTable
{
    private int glyphCount;
    private byte[] glyphNameData;

    public GlyphNameTable( byte[] data ) throws FontFormatException
    {
        parse( data );
    }

    @Override
    public void parse( byte[] data ) throws FontFormatException
    {
        super.parse( data );

        // The stream starts at offset 32, just past the fields the superclass parse has handled;
        // ByteArrayInputStream clamps its end to the array length.
        ByteArrayInputStream in = new ByteArrayInputStream( data, 32, data.length );

        try
        {
            glyphCount = UnsignedShort.toInt( UnsignedShort.ReadValue( in ) );
            // The name buffer is sized by the count word, one byte per counted entry, and
            // Char.ReadValue fills it with a single read call.
            glyphNameData = new byte[glyphCount];
            Char.ReadValue( glyphNameData, in );

        }
        catch ( IOException e )
        {
            throw new FontFormatException( "Cannot read post table." );
        }
    }

    @Override
    public void writeFields( OutputStream out ) throws IOException
    {
        super.writeFields( out );
        UnsignedShort.WriteValue( UnsignedShort.fromInt( glyphCount ), out );

        out.write( glyphNameData );
    }

    @Override
    public int getLength()
    {
        // 34 is the 32 fixed bytes plus the two-byte count, then one byte per stored name byte;
        // for example, 10 name bytes give 44.
        return 34 + 1 * glyphNameData.length;
    }
}
