/*
 * Coverage format 2: the format word and range count are followed by six-byte records. Each record
 * gives a first glyph, a last glyph and the coverage index of that first glyph. The constructor
 * reads every record up front, and getCoverageIndex scans them in order to map a glyph into the
 * covered set.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;

class RangeCoverageTable extends CoverageTable
{
    private int rangeCount;
    private RangeRecord[] ranges;

    /**
     * Holds one record; each field is an unsigned short widened to int, so it ranges from 0 to
     * 65535.
     */
    private class RangeRecord
    {
        // three unsigned shorts
        public static final int RECORD_SIZE = 6;

        private final int startGlyph;
        private final int endGlyph;
        private final int startCoverageIndex;

        public RangeRecord( byte[] buf, int offset )
        {
            startGlyph = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
            offset += UnsignedShort.SIZE;
            endGlyph = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
            offset += UnsignedShort.SIZE;
            startCoverageIndex = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
            offset += UnsignedShort.SIZE;
        }
    }

    public RangeCoverageTable( byte[] buf, int offset ) throws FontFormatException
    {
        try {

            format = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
            offset += UnsignedShort.SIZE;

            rangeCount = UnsignedShort.toInt( UnsignedShort.ReadValue( buf, offset ) );
            offset += UnsignedShort.SIZE;

            ranges = new RangeRecord[ rangeCount ];

            for (int i = 0; i < rangeCount; i++)
            {
                ranges[i] = new RangeRecord( buf, offset );
                // The outer offset moves by RECORD_SIZE because the record constructor only
                // advances its own local copy of the offset.
                offset += RangeRecord.RECORD_SIZE;
            }
        } catch (IndexOutOfBoundsException e) {
            throw new FontFormatException("Cannot read coverage table");
        }
    }

    @Override
    public int getCoverageIndex( int glyph )
    {
        RangeRecord r;
        // Linear scan in which the first matching range wins, counting from that range's start.
        // For example, range 10..15 starting at coverage index 4 maps glyph 12 to 4 + 2 = 6.
        // Glyphs outside every range, and a table with no ranges, give -1.
        for (int i = 0; i < rangeCount; i++)
        {
            r = ranges[i];
            if ( glyph >= r.startGlyph && glyph <= r.endGlyph )
            {
                return r.startCoverageIndex + (glyph - r.startGlyph);
            }
        }

        return -1;
    }
}
