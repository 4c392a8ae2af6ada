/*
 * Represents a field record whose data is read in chunks through a shared SavedRecordReader,
 * passing this record's length as the first argument to each reader call. It adds a null flag read
 * from its own archive record, which wraps the field record.
 */
package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.DatabaseField;
import com.dranetor.reports.reportdefinition.DefinitionResolver;

public class StreamedField extends FieldRecord
{
    private final SavedRecordReader recordReader;
    private boolean nullFlag;

    /**
     * Used only by load; the length and the other base fields stay at their defaults until
     * readFields fills them.
     */
    private StreamedField(SavedRecordReader recordReader)
    {
        this.nullFlag = false;
        this.recordReader = recordReader;
    }

    StreamedField(SavedRecordReader recordReader, DatabaseField field, int extent, int length)
    {
        super(field, extent, length);
        this.nullFlag = false;
        this.recordReader = recordReader;
    }

    public static StreamedField load(SavedRecordReader recordReader, ITslvInputRecordArchive archive, DefinitionResolver resolver) throws ReportException, ArchiveException
    {
        StreamedField field = new StreamedField(recordReader);
        field.readFields(archive, resolver);
        return field;
    }

    void readFields(ITslvInputRecordArchive archive, DefinitionResolver resolver) throws ReportException, ArchiveException
    {
        archive.loadRecord(7, 1793, 2);
        super.readFields(archive, resolver);
        this.nullFlag = archive.loadBoolean();
        archive.skipRestOfRecord();
    }

    /**
     * Delegates to the reader, so the result and any limits on offset and count follow the
     * reader's read method.
     */
    public int readBytes(byte[] buffer, int offset, int count)
    {
        return this.recordReader.read(this.getLength(), buffer, offset, count);
    }

    public int available()
    {
        return this.recordReader.available(this.getLength());
    }

    public boolean getNullFlag()
    {
        return this.nullFlag;
    }
}
