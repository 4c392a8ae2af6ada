/*
 * Presents the grid's labels and cells as one table with an extra header row and header column.
 * Saving writes two empty records before the grid's own saved data.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.ReportDocument;

class FieldNameTable extends GridResult
{

    FieldNameTable(AnalysisObject fieldDef)
    {
        super(fieldDef);
    }

    public void save(ITslvOutputRecordArchive bw, ReportDocument record)
        throws ReportException
    {
        // Two empty records are written ahead of the inherited save, so a reader of the archive
        // meets them before the grid data.
        bw.startRecord(104, 1793, 4);
        bw.endRecord();
        bw.startRecord(105, 1793, 0);
        bw.endRecord();
        super.save(bw, record);
    }

    protected boolean isCellSet(int rowIndex, int colIndex, int layer, SerializedValue value)
    {
        // The corner cell holds nothing. Row 0 takes its text from rowLabels and column 0 from
        // columnLabels, each index shifted by one. For example, cell (0,3) shows rowLabels entry
        // 2, and cell (2,3) reads getCell(1,2).
        if(rowIndex == 0 && colIndex == 0)
            return false;
        if(rowIndex == 0)
        {
            Label label = (Label)rowLabels.get(colIndex - 1);
            if(label == null)
                value.text = "";
            else
                value.text = label.text;
            value.kind = ValueType.STRING;
            value.length = value.text.length();
        } else
        if(colIndex == 0)
        {
            Label label = (Label)columnLabels.get(rowIndex - 1);
            if(label == null)
                value.text = "";
            else
                value.text = label.text;
            value.kind = ValueType.STRING;
            value.length = value.text.length();
        } else
        {
            value.setValue(getCell(rowIndex - 1, colIndex - 1));
            // An absent grid value leaves the cell unset.
            if(value.getValue() == null)
                return false;
            value.kind = ValueType.NUMBER;
            value.length = 4;
        }
        return true;
    }
}
