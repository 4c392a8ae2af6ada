/*
 * Reads a coverage table from a font byte buffer. It first reads the unsigned-short format word at
 * the given offset and builds the subclass for that format. Callers then ask getCoverageIndex for
 * a glyph's position in the covered set.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;

abstract class CoverageTable
{
    int format;

    protected CoverageTable() {
    }

    public static CoverageTable parse( byte[] buf, int offset ) throws FontFormatException
    {
        try {
      
            // The format word is read here only to choose the subclass; each subclass constructor
            // reads it again from the same offset.
            int format = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
            if ( format == 1 )
            {
                return new ListCoverageTable( buf, offset );
            }
            else if ( format == 2 )
            {
                return new RangeCoverageTable( buf, offset );
            }
        } catch (IndexOutOfBoundsException e) {
            throw new FontFormatException("Cannot read coverage table");
        }
        // Reached for any format other than 1 or 2, so an unknown format fails the same way as a
        // truncated buffer.
        throw new FontFormatException("Cannot read coverage table");
    }

    public abstract int getCoverageIndex( int glyphId );
}
