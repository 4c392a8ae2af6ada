/*
 * Extends GridResult by writing the column and row label texts ahead of the inherited data when
 * saving, and reports each set cell as a number value of length 4.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.ReportDocument;

public class ExtendedSection extends GridResult
{
	
    ExtendedSection(AnalysisObject definition)
    {
        super(definition);
    }

    public void save(ITslvOutputRecordArchive writer, ReportDocument report) throws ReportException
    {
        // The label record holds the column count and labels, then the row count and labels; an
        // empty record follows before super.save writes the rest.
        writer.startRecord(102, 1793, 4);
        int count = this.getOffsetValue();
        writer.storeInt32(count);
        for (int index = 0; index < count; index++)
        {
            writer.storeString(this.getColumnLabelText(index));
        }
        count = this.getDefaultValue();
        writer.storeInt32(count);
        for (int index = 0; index < count; index++)
        {
            writer.storeString(this.getRowLabelText(index));
        }
        writer.endRecord();
        writer.startRecord(103, 1793, 0);
        writer.endRecord();
        super.save(writer, report);
    }

    /**
     * Copies the cell into the holder; a null cell means not set, otherwise the holder is marked
     * NUMBER with length 4 and true is returned.
     */
    protected boolean isCellSet(int row, int col, int param_type, SerializedValue valueHolder)
    {
        valueHolder.setValue(this.getCell(row, col));
        if (valueHolder.getValue() == null)
        {
            return (false);
        }
        valueHolder.kind = ValueType.NUMBER;
        valueHolder.length = 4;
        return (true);
    }
}
