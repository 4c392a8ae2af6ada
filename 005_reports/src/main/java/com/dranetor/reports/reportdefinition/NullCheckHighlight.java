/*
 * Highlighting item bound to one cell value, persisted as the base item fields followed by that
 * field's definition written through the report's field manager. getFormulaText builds a condition
 * that tests the field for null before using it; for a braced name {T.F} it yields "not
 * isNull({T.F}) and {T.F}", so a null value makes the condition false.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

class NullCheckHighlight extends HighlightingItem {

    NullCheckHighlight() {
        cell = null;
    }

    void writeContent(ITslvOutputRecordArchive writer, ReportDefinition reportdefinition)
        throws SaveLoadException, ArchiveException {
        writer.startRecord(342, 1792, 4);
        writeFields(writer, false);
        reportdefinition.getFieldManager().writeFieldDefinition(cell, writer);
        writer.endRecord();
    }

    void readContent(ITslvInputRecordArchive reader, ReportDefinition reportdefinition)
        throws SaveLoadException, ArchiveException {
        readFields(reader);
        cell = reportdefinition.getFieldManager().readFieldDefinition(reader);
        reader.skipRestOfRecord();
    }

    String getFormulaText() {
        String s = cell.getBracedName();
        return (new StringBuffer()).append("not isNull(").append(s).append(") and ").append(s).toString();
    }

    private CellValue cell;
}
