package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.StorageException;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Block stored as record 269 (base fields and two counts), then its children, then an empty record
 * 270 closing the block.
 */
class PrintRangeRecord extends BlockBase
{
    PrintRangeRecord()
    {
        super();
        leadingCount = 0;
        trailingCount = 0;
    }

    PrintRangeRecord(ReportBlockFactory.SourcedCollection parent)
    {
        this(parent, -1);
    }

    PrintRangeRecord(ReportBlockFactory.SourcedCollection parent, int start)
    {
        super(parent, start);
    }

    boolean hasSingleSize()
    {
        return true;
    }

    /**
     * A non-zero leading count replaces the inherited content length; zero means use the inherited
     * value.
     */
    int getContentLength()
    {
        if( leadingCount != 0 )
            return leadingCount;
        else
            return super.getContentLength();
    }

    /**
     * A non-zero trailing count replaces the inherited required length; zero means use the
     * inherited value.
     */
    int getRequiredLength()
    {
        if( trailingCount != 0 )
            return trailingCount;
        else
            return super.getRequiredLength();
    }

    int getLeadingCount()
    {
        return leadingCount;
    }

    void setLeadingCount(int value)
    {
        leadingCount = value;
    }

    int getTrailingCount()
    {
        return trailingCount;
    }

    void setTrailingCount(int value)
    {
        trailingCount = value;
    }

    void writeTo(BinaryWriter bw, ReportDocument2 reportDocument)
        throws StorageException, SerializationException
    {
        // The write order must match readFrom: base fields, leadingCount, trailingCount, children,
        // end marker.
        bw.beginRecord(269, 1792, 1);
        super.writeTo(bw, reportDocument);
        bw.writeInt(leadingCount);
        bw.writeInt(trailingCount);
        bw.endRecord();
        super.writeChildren(bw, reportDocument);
        bw.beginRecord(270, 1792, 0);
        bw.endRecord();
    }

    void readFrom(BinaryReader reader, ReportDocument2 reportDocument)
        throws StorageException, SerializationException
    {
        reader.beginRecord(269, 1792, 101);
        super.readFrom(reader, reportDocument);
        leadingCount = reader.readInt();
        trailingCount = reader.readInt();
        reader.endRecord();
        super.readChildren(reader, reportDocument);
        reader.beginRecord(270, 1792, 101);
        reader.endRecord();
    }

    private int leadingCount;
    private int trailingCount;
}
