/*
 * Single substitution by a constant offset. The constructor reads two header words, a coverage
 * table and a signed 16-bit delta. substitute adds that delta to each glyph the coverage contains.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;

class SingleSubstitutionDelta extends SingleSubstitution
{
    private final int delta;

    public SingleSubstitutionDelta( byte[] buf, int offset ) throws FontFormatException
    {
        int tmpOffset = offset;

        try {
            this.offset = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, tmpOffset ) );
            tmpOffset += UnsignedShort.SIZE;
    
            format = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, tmpOffset ) );
            tmpOffset += UnsignedShort.SIZE;
    
            coverage = CoverageTable.parse( buf, offset + format );
    
            // The delta is signed, so it can move a glyph id down as well as up; it is widened
            // from short to int.
            delta = SignedShort.ReadValue( buf, tmpOffset );
            tmpOffset += SignedShort.SIZE;

        } catch ( IndexOutOfBoundsException ex) {
            throw new FontFormatException("Cannot read Single Substitution format table");
        }
    }

    @Override
    public int substitute( int glyph )
    {
        int index = coverage.getCoverageIndex( glyph );
        // Both coverage formats here return exactly -1 for a glyph they do not cover, so that
        // value alone marks a pass-through.
        if ( index == -1 )
        {
            return glyph;
        }

        // For example, a delta of -3 maps covered glyph 40 to 37; the sum is not wrapped to 16
        // bits.
        return glyph + delta;
    }
}
