/*
 * Coverage format 1: a counted list of big-endian glyph ids follows the format word, and a glyph's
 * coverage index is its position in that list.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.util.Arrays;

class ListCoverageTable extends CoverageTable
{
    private final int glyphCount;
    private final int[] glyphIds;

    public ListCoverageTable( byte[] buf, int offset ) throws FontFormatException
    {

        try {

            format = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
            offset += UnsignedShort.SIZE;

            // The assert runs only when assertions are enabled; CoverageTable.parse routes format
            // 1 here.
            assert format == 1;

            glyphCount = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
            offset += UnsignedShort.SIZE;

            glyphIds = new int[glyphCount];
            
            for (int i = 0; i < glyphCount; i++)
            {
                glyphIds[i] = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
                offset += UnsignedShort.SIZE;
            }
        } catch (IndexOutOfBoundsException e) {
            // A count larger than the buffer holds makes the loop read past the end, and that
            // out-of-bounds error is reported as a FontFormatException.
            throw new FontFormatException("Cannot read coverage table");
        }
    }

    @Override
    public int getCoverageIndex( int glyph )
    {
        // binarySearch assumes the ids are sorted ascending. A hit returns its list position, so
        // ids {3, 7, 20} give glyph 7 the index 1. A miss yields a negative value, which is mapped
        // to -1.
        int index = Arrays.binarySearch( glyphIds, glyph );
        if ( index < 0 )
        {
            return -1;
        }
        
        return index;
    }
}
