/*
 * Loads per-glyph vertical metrics from an OpenType font and writes them back in the same layout.
 * The constructor first reads the vertical header and maximum profile tables to learn how many
 * full metric records and how many glyphs there are. loadMetrics then reads that many (advance
 * height, top side bearing) pairs, followed by one bare bearing for each remaining glyph. write,
 * getSize and getMetrics all work on those two arrays, so they depend on the constructor having
 * filled them.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Vertical Metrics (vmtx) table.  Provides the advance height and top side
 * bearing metrics for each glyph in a vertical font layout.  Read together
 * with the vhea (vertical header) table.
 */
public class VerticalMetricsTable extends BaseTable
{
    static public final int VMTX_TAG = 1986884728; // "vmtx"
    /**
     * One full record per entry; the count is taken from the vertical header's numberOfVMetrics.
     */
    private VerticalMetrics[] verticalMetrics;
    /**
     * Bare signed bearings for glyphs numberOfVMetrics through numGlyphs - 1; getMetrics pairs
     * each with the last full record's advance height.
     */
    private short[] leftSideBearings;

    @Override
    public int getTag()
    {
        return VMTX_TAG;
    }

    public VerticalMetricsTable( OpenType openType ) throws FontFormatException
    {
        VerticalHeaderTable vheaTable = new VerticalHeaderTable( openType );
        MaximumProfileTable maxpTable = new MaximumProfileTable( openType );

        // The vmtx bytes are read from offset 0, with counts taken from the other two tables
        // rather than from the vmtx length.
        byte[] data = openType.getFontTable( VMTX_TAG );
        assert data != null;
        loadMetrics( data, vheaTable.numberOfVMetrics, maxpTable.numGlyphs );
    }

    private void loadMetrics( byte[] data, int numberOfVMetrics, int numGlyphs ) throws FontFormatException
    {
        ByteArrayInputStream in = new ByteArrayInputStream( data );
        try
        {
            verticalMetrics = new VerticalMetrics[numberOfVMetrics];
            for (int i = 0; i < numberOfVMetrics; ++i)
            {
                verticalMetrics[i] = new VerticalMetrics( in );
            }
            // The max with 0 keeps the length non-negative when the header lists more records than
            // there are glyphs. For example, 5 records and 3 glyphs give 0 bearings, while 3
            // records and 5 glyphs give 2.
            leftSideBearings = new short[Math.max( 0, numGlyphs - numberOfVMetrics )];
            for (int i = 0; i < leftSideBearings.length; ++i)
            {
                leftSideBearings[i] = SignedShort.ReadValue( in );
            }
        }
        catch (IOException e)
        {
            throw new FontFormatException("Cannot read vmtx table");
        }
    }

    /**
     * Writes the records, then the bearings, in the order they were read, producing getSize bytes.
     */
    public void write( OutputStream out ) throws IOException
    {
        // Write vertical metrics
        for (int i = 0, len = verticalMetrics.length; i < len; ++i)
        {
            verticalMetrics[i].write( out );
        }

        // Write left side bearings, if any
        for (int i = 0, len = leftSideBearings.length; i < len; ++i)
        {
            SignedShort.WriteValue( leftSideBearings[i], out );
        }
    }

    public int getSize()
    {
        // Four bytes per full record and two per bare bearing; for example, 3 records and 2
        // bearings give 12 + 4 = 16 bytes.
        return verticalMetrics.length * VerticalMetrics.SIZE + leftSideBearings.length * SignedShort.SIZE;
    }

    /**
     * Get the metrics for a specified character.  A zero-length "blank" is
     * returned if the character is not found.
     * @param character the character to lookup
     * @return the Metrics for the given character
     */
    public VerticalMetrics getMetrics( int character )
    {
        // Ids below the record count use their own record. Ids in the bearing range reuse the last
        // record's advance height with their own bearing. With 3 records and 2 bearings, glyph 4
        // gets record 2's height and bearing index 1, and glyph 5 or above gets a blank.
        int lastVMetricIndex = verticalMetrics.length;
        if (character >= lastVMetricIndex + leftSideBearings.length)
        {
            // No metrics for requested character, return a blank
            return new VerticalMetrics( 0, (short)0 );
        }
        else if (character < lastVMetricIndex)
        {
            return verticalMetrics[character];
        }
        else
        {
            int lastAdvanceHeight = verticalMetrics[lastVMetricIndex - 1].advanceHeight;
            short topSideBearing = leftSideBearings[character - lastVMetricIndex];
            return new VerticalMetrics( lastAdvanceHeight, topSideBearing );
        }
    }

    /**
     * Immutable pair of an advance height (unsigned 16-bit, kept as int) and a signed top side
     * bearing; SIZE is its encoded length in bytes.
     */
    public static class VerticalMetrics
    {
        static final int SIZE = 4;
        public final int advanceHeight;
        public final short topSideBearing;

        /**
         * The first argument becomes advanceHeight and the second becomes topSideBearing.
         */
        public VerticalMetrics( int advanceWidth, short leftSideBearing )
        {
            this.advanceHeight = advanceWidth;
            this.topSideBearing = leftSideBearing;
        }

        public VerticalMetrics( InputStream in ) throws IOException
        {
            this.advanceHeight = UnsignedShort.toInt( UnsignedShort.ReadValue( in ) );
            this.topSideBearing = SignedShort.ReadValue( in );
        }

        public void write( OutputStream out ) throws IOException
        {
            // Writes the height, then the bearing, each big-endian, which is the order the stream
            // constructor reads them.
            UnsignedShort.WriteValue( UnsignedShort.fromInt( advanceHeight ), out );
            SignedShort.WriteValue( topSideBearing, out );
        }

        public int getSize()
        {
            return SIZE;
        }
    }
}
