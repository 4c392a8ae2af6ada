/*
 * Highlighting item holding one string value, persisted as record 341 with the base fields
 * followed by the string, and shown as formula text.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * 
 * Object to represent grid row and column values.
 */
class GridRowColumnValue extends HighlightingItem {
    private String value = "";
    
    void writeContent(ITslvOutputRecordArchive out, ReportDefinition reportDef)
        throws ReportException, ArchiveException {
        out.startRecord(341, 1792, 4);
        writeFields(out, false);
        out.storeString(value);
        out.endRecord();
    }
    
    void readContent(ITslvInputRecordArchive in, ReportDefinition reportDef)
        throws ReportException, ArchiveException {
        // Read order mirrors writeContent: base fields first, then the string, then the rest of
        // the record is skipped.
        readFields(in);
        value = in.loadString();
        in.skipRestOfRecord();
    }    
    
    String getFormulaText() {
        // A value of North yields GridRowColumnValue ("North").
        return "GridRowColumnValue (\"" + value + "\")";
    }
}
