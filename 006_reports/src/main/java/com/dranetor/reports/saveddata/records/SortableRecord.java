/*
 * Adds a sort order, a subtype and an extra flag to the base record and writes them after the
 * nested base record inside their own record. The index and the value live only in memory. Neither
 * is written or read.
 */
package com.dranetor.reports.saveddata.records;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaContext2;

public class SortableRecord extends AbstractRecord {
    private int sortOrder = 0;
    private int subtype = 0;
    private boolean hasExtra = false;
    /**
     * -1 until setIndex is called.
     */
    private int index = -1;
    private static final int FORMAT_VERSION = 1793;
    private static final int FORMAT_ID_TEXT = 1794;
    private static final int FORMAT_ID_BINARY = 1794;
    private Value value = null;

    SortableRecord() {
    }

    public SortableRecord(FieldDefinition2 field, int subtype, int sortOrder) {
        super(field);
        this.subtype = subtype;
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSubtype() {
        return this.subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public boolean hasExtra() {
        return this.hasExtra;
    }

    void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * sortOrder is stored as 16 unsigned bits, so only 0–65535 round-trip. The subtype is written
     * as a full 32-bit integer.
     */
    protected void writeTo(ITslvOutputRecordArchive writer, FormulaContext2 context) throws ReportException {
        writer.startRecord(65, 1794, 4);
        super.writeTo(writer, context);
        writer.storeInt16u(this.sortOrder);
        writer.storeInt32(this.subtype);
        writer.storeBoolean(this.hasExtra);
        writer.endRecord();
    }

    protected void readFrom(ITslvInputRecordArchive reader, FormulaContext2 context) throws ReportException {
        // The header returned by loadRecord carries the schema version, which decides how wide the
        // subtype is. The nested base record is read before any field of this class.
        RecordInfo header = reader.loadRecord(65, 1794, 2);
        super.readFrom(reader, context);
        this.sortOrder = reader.loadInt16u();
        // Records written with version 1793 store the subtype in the shorter form.
        if (header.schemaVersion == 1793) {
            this.subtype = reader.loadInt16u();
        } else {
            this.subtype = reader.loadInt32();
        }

        // Shorter records without the flag keep hasExtra false.
        if (reader.getNBytesLeftInRecord() > 0) {
            this.hasExtra = reader.loadBoolean();
        }

        reader.skipRestOfRecord();
    }

    public Value getValue() {
        return this.value;
    }

    public void setValue(Value value) {
        this.value = value;
    }
}
