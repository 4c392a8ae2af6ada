/*
 * Single substitution with an explicit substitute list. The constructor reads two header words, a
 * coverage table and a counted list of replacement glyph ids. substitute looks a glyph up in the
 * coverage and returns the replacement stored at that coverage index.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;

class SingleSubstitutionArray extends SingleSubstitution
{
    private final int substituteCount;
    private final int[] substitutes;

    public SingleSubstitutionArray( byte[] buf, final int offset ) throws FontFormatException
    {
        // tmpOffset walks through the fields, while the parameter offset stays fixed as the base
        // that the coverage position is added to.
        int tmpOffset = offset;
        try 
        {
            this.offset = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, tmpOffset ) );
            tmpOffset += UnsignedShort.SIZE;
    
            format = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, tmpOffset ) );
            tmpOffset += UnsignedShort.SIZE;
    
            coverage = CoverageTable.parse( buf, offset + format );
    
            substituteCount = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, tmpOffset ) );
            tmpOffset += UnsignedShort.SIZE;
    
            substitutes = new int[substituteCount];
            for (int i = 0; i < substituteCount; i++)
            {
                substitutes[i] = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, tmpOffset ) );
                tmpOffset += UnsignedShort.SIZE;
            }
        } catch (IndexOutOfBoundsException e) {
            // Any read past the buffer end, in the header, the coverage or the list, is reported
            // as a FontFormatException.
            throw new FontFormatException("Cannot read Single Substitution format table");
        }
    }
    
    @Override
    public int substitute( int glyph )
    {
        // Glyphs not in the coverage, with a negative index, pass through unchanged; a covered
        // glyph with coverage index 2 returns substitutes[2].
        int index = coverage.getCoverageIndex( glyph );
        if ( index < 0 )
        {
            return glyph;
        }

        return substitutes[index];
    }
}
