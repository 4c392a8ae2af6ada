/*
 * Value grid for a map that writes its row and column labels as strings ahead of the base grid's
 * data, and fills each cell as a number of four words.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.ReportDocument;

public class MapValueGrid extends AnalysisValueGrid {
    MapValueGrid(AnalysisObject analysisObject) {
        super(analysisObject);
    }

    @Override
    public void save(ITslvOutputRecordArchive iTslvOutputRecordArchive, ReportDocument reportDocument) throws SaveLoadException {
        iTslvOutputRecordArchive.writeRecordInfo(102, 1793, 4);
        // Every row and column value must be a StringValue, or the casts throw ClassCastException.
        int rowCount = getRowCount();
        iTslvOutputRecordArchive.writeTag(rowCount);
        for (int i = 0; i < rowCount; i++) {
            iTslvOutputRecordArchive.writeString(((StringValue) getRowValue(i)).getString());
        }
        int columnCount = getColumnCount();
        iTslvOutputRecordArchive.writeTag(columnCount);
        for (int i2 = 0; i2 < columnCount; i2++) {
            iTslvOutputRecordArchive.writeString(((StringValue) getColumnValue(i2)).getString());
        }
        iTslvOutputRecordArchive.endRecord();
        // An empty record follows the label record before the base class writes its own part.
        iTslvOutputRecordArchive.writeRecordInfo(103, 1793, 0);
        iTslvOutputRecordArchive.endRecord();
        super.save(iTslvOutputRecordArchive, reportDocument);
    }

    @Override
    protected boolean fillGridValue(int row, int column, int layer, GridValue gridValue) {
        gridValue.setValue(getStoredValue(row, column));
        if (gridValue.getValue() == null) {
            return false;
        }
        gridValue.valueType = ValueType.numberType;
        gridValue.length = 4;
        return true;
    }
}
