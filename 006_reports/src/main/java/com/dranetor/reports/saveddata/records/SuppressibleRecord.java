/*
 * Offset item for a data table that carries a fixed owning collection and an enabled flag. The
 * flag is written after the parent's data inside its own record and read back in the same place.
 */
package com.dranetor.reports.saveddata.records;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.DataTable;
import com.jalrolor.reports.reportdefinition.IFieldManager;

public class SuppressibleRecord extends FieldOffsetItem {
    /**
     * Not persisted. read() takes the owner as an argument and hands it to the new record.
     */
    private final FieldRecordCollection owner;
    private boolean enabled = false;

    private SuppressibleRecord(FieldRecordCollection owner) {
        this.owner = owner;
    }

    /**
     * enabled starts false, and in this class only readFrom changes it.
     */
    SuppressibleRecord(FieldRecordCollection owner, DataTable table, int subtype, int sortOrder) {
        super(table, subtype, sortOrder);
        this.owner = owner;
    }

    protected void writeTo(ITslvOutputRecordArchive writer, IFieldManager context) throws ReportException {
        writer.startRecord(7, 1793, 4);
        super.writeTo(writer, context);
        writer.storeBoolean(this.enabled);
        writer.endRecord();
    }

    public static SuppressibleRecord read(FieldRecordCollection owner, ITslvInputRecordArchive reader, IFieldManager context) throws ReportException {
        SuppressibleRecord record = new SuppressibleRecord(owner);
        record.readFrom(reader, context);
        return record;
    }

    /**
     * Unlike the other readers in this package, the flag is read without checking the bytes left,
     * so every record of this kind must contain it.
     */
    protected void readFrom(ITslvInputRecordArchive reader, IFieldManager context) throws ReportException {
        reader.loadRecord(7, 1793, 2);
        super.readFrom(reader, context);
        this.enabled = reader.loadBoolean();
        reader.skipRestOfRecord();
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
