/*
 * Builds a variable-length Excel BIFF record for a run of blank cells in one row. The caller sets
 * row and firstColumn, adds one XF index per blank with addBlank in column order, sets lastColumn,
 * and then calls getBytes. getDataLength counts the payload from the same list that getBytes
 * walks, so the two stay in step as blanks are added.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MULBLANK
 */
public final class MULBLANK extends VariableDataLengthBIFFRecord
{

    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    public short row;
    public short firstColumn;

    /**
     * Holds one XF index per blank cell, written in insertion order; each takes two bytes of the
     * payload.
     */
    private final List<Short> blanks = new ArrayList<Short>();
    /**
     * Written as given after the blanks; nothing here derives it from firstColumn or from the
     * blank count, so the caller keeps them consistent.
     */
    public short lastColumn = 0;

    //////////////////////////////////////////////////////////////////
    // public operations
    //////////////////////////////////////////////////////////////////

    public MULBLANK(  )
    {
        super( BIFFRecordType.MULBLANK );
        firstColumn = 0;
        row = 0;
    }

    public void addBlank( short xfIndex )
    {
        blanks.add( xfIndex );
    }

    //////////////////////////////////////////////////////////////////
    // VariableDataLengthBIFFRecord implementation
    //////////////////////////////////////////////////////////////////

    @Override
    public int getDataLength()
    {
        // Two bytes each for row and firstColumn, two per blank, and two for lastColumn; three
        // blanks give 4 + 6 + 2 = 12.
        return 4 + blanks.size() * 2 + 2;
    }

    @Override
    public byte[] getBytes()
    {
        // Sized from getDataLength so the buffer need not grow when the length agrees with
        // getDataLength.
        ByteArrayOutputStream baos = new ByteArrayOutputStream( getDataLength() );
        EndianWriter bw = new EndianWriter( baos );

        try
        {
            writeHeader( bw );

            bw.writeShort( row );
            bw.writeShort( firstColumn );

            for( Short s : blanks )
            {
                bw.writeShort( s.shortValue() );
            }
            bw.writeShort( lastColumn );
        }
        catch ( IOException ioex )
        {
            // An I/O failure yields null rather than a partial record, so callers check the
            // result.
            return null;
        }

        return baos.toByteArray();
    }


}
