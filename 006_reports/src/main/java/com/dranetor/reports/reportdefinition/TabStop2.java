/*
 * A tab stop: a position plus a text alignment direction, ordered by position. Defaults are
 * position 0 and DEFAULT. There are two serial forms. write and read put the bare fields into a
 * record that is already open. writeBlock and readBlock wrap the same fields in a record of their
 * own.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.format.TextAlignment;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class TabStop2 implements Comparable
{
    private int position = 0;
    private TextAlignment direction =
            TextAlignment.DEFAULT;

    TabStop2()
    {
    }

    TabStop2(int position, TextAlignment direction)
    {
        this.position = position;
        this.direction = direction;
    }

    /**
     * Orders by position difference. For example, 720 against 1440 gives -720. Comparing with
     * anything that is not a TabStop2 throws ClassCastException.
     */
    public int compareTo(Object other)
    {
        return this.position - (((TabStop2) other).position);
    }

    public int getPosition()
    {
        return this.position;
    }

    public TextAlignment getDirection()
    {
        return this.direction;
    }

    private void writeFields(ITslvOutputRecordArchive binaryWriter) throws ReportException, ArchiveException
    {
        // The position is stored as unsigned 16 bits and the direction as signed 16 bits. Reading
        // uses the same order and widths.
        binaryWriter.storeInt16u(this.position);
        binaryWriter.storeInt16s(this.direction.getValue());
    }

    void write(ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException
    {
        this.writeFields(xmlWriter);
    }

    private void readFields(ITslvInputRecordArchive reportDataReader) throws ReportException, ArchiveException
    {
        // Positions read this way lie in 0..65535, so the subtraction in compareTo cannot overflow
        // for them.
        this.position = reportDataReader.loadInt16u();
        this.direction = TextAlignment.fromValue(reportDataReader.loadInt16s());
    }

    void read(ITslvInputRecordArchive xmlReader) throws ReportException, ArchiveException
    {
        this.readFields(xmlReader);
    }

    void writeBlock(ITslvOutputRecordArchive binaryWriter) throws ReportException, ArchiveException
    {
        // Same fields as write, enclosed in a record of type 202.
        binaryWriter.startRecord(202, 1792, 1);
        this.writeFields(binaryWriter);
        binaryWriter.endRecord();
    }

    static TabStop2 readBlock(ITslvInputRecordArchive binaryReader) throws ReportException, ArchiveException
    {
        TabStop2 tabStop = new TabStop2();
        tabStop.readBlockFields(binaryReader);
        return tabStop;
    }

    void readBlockFields(ITslvInputRecordArchive binaryReader) throws ReportException, ArchiveException
    {
        // Repeats readFields inside a type 202 record, then skips any remaining data in that
        // record.
        binaryReader.loadRecord(202, 1792, 101);
        this.position = binaryReader.loadInt16u();
        this.direction = TextAlignment.fromValue(binaryReader.loadInt16s());
        binaryReader.skipRestOfRecord();
    }
}
