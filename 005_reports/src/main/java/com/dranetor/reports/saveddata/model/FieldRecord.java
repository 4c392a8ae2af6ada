/*
 * Extends the definition record with a length, an extent, a flag, an index and a runtime value,
 * and reads the first three from an archive record that wraps the base record. The index starts at
 * -1 and the value at null. Neither is read from the archive, so callers assign them through their
 * setters.
 */
package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.DefinitionResolver;

public class FieldRecord extends DefinitionRecord
{
    private int length;
    private int extent;
    private boolean flag;
    private int index;
    private static final int RECORD_VERSION_1 = 1793;
    private static final int RECORD_VERSION_2 = 1794;
    /**
     * Matches the version passed to loadRecord in readFields; the version in the returned header
     * decides how the extent is read.
     */
    private static final int CURRENT_RECORD_VERSION = 1794;
    private Value value;

    FieldRecord()
    {
        this.length = 0;
        this.extent = 0;
        this.flag = false;
        this.index = -1;
        this.value = null;
    }

    public FieldRecord(CellValue definition, int extent, int length)
    {
        super(definition);
        this.length = 0;
        this.extent = 0;
        this.flag = false;
        this.index = -1;
        this.value = null;
        this.extent = extent;
        this.length = length;
    }

    public int getLength()
    {
        return this.length;
    }

    void setLength(int length)
    {
        this.length = length;
    }

    public int getExtent()
    {
        return this.extent;
    }

    public void setExtent(int extent)
    {
        this.extent = extent;
    }

    public boolean isFlag()
    {
        return this.flag;
    }

    void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public int getIndex()
    {
        return this.index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    void readFields(ITslvInputRecordArchive archive, DefinitionResolver resolver) throws ReportException, ArchiveException
    {
        // The header is kept because the extent format depends on its schema version; the base
        // fields follow it in the stream.
        RecordInfo header = archive.loadRecord(65, 1794, 2);
        super.readFields(archive, resolver);
        this.length = archive.loadInt32();
        // Records written in version 1793 store the extent in the wider format
        if (header.schemaVersion == 1793)
        {
            this.extent = archive.loadInt32();
        }
        else
        {
            this.extent = archive.loadInt16s();
        }
        // The flag is optional at the end of the record. When no bytes remain it keeps its current
        // value, which is false for a freshly built record.
        if (archive.getNBytesLeftInRecord() > 0)
        {
            this.flag = archive.loadBoolean();
        }
        archive.skipRestOfRecord();
    }

    public Value getValue()
    {
        return this.value;
    }

    public void setValue(Value value)
    {
        this.value = value;
    }
}
