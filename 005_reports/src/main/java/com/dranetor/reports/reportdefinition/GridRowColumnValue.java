package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ArchiveException;
import com.dranetor.reports.common.io.RecordReader;
import com.dranetor.reports.common.io.RecordWriter;

/**
 * 
 * Object to represent grid row and column values.
 */
class GridRowColumnValue extends HighlightingItem {
    private String value = "";
    
    void writeContent(RecordWriter out, ReportDefinition reportDef)
        throws ReportException, ArchiveException {
        out.startRecord(341, 1792, 4);
        writeFields(out, false);
        out.writeString(value);
        out.endRecord();
    }
    
    /**
     * The caller must already have started the record; this method closes it. Fields are read
     * before the value, matching writeContent.
     */
    void readContent(RecordReader in, ReportDefinition reportDef)
        throws ReportException, ArchiveException {
        readFields(in);
        value = in.readString();
        in.endRecord();
    }    
    
    /**
     * For example, a value of Sales gives GridRowColumnValue ("Sales").
     */
    String getFormulaText() {
        return "GridRowColumnValue (\"" + value + "\")";
    }
}
