/*
 * Lays out an analysis value grid with one extra row and one extra column: row 0 carries column
 * heading text, column 0 carries row heading text, and every other cell reads the stored value
 * shifted back by one row and one column. save writes two empty records ahead of whatever the base
 * class writes. fillGridValue reports false for the corner cell and for data cells with no stored
 * value, and true for every filled cell.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.ReportDocument;

/**
 * An analysis value grid whose first row and first column hold
 * the column and row headings.
 */
class AnalysisHeadingValueGrid extends AnalysisValueGrid
{

    /**
     * Constructor
     */
    AnalysisHeadingValueGrid(AnalysisObject analysisObject)
    {
        super(analysisObject);
    }

    @Override
    public void save(ITslvOutputRecordArchive archive, final ReportDocument reportDocument) throws SaveLoadException
    {
        // Each record is closed before the next one starts, and both empty records must come
        // before the base class output, so super.save runs last.
        archive.startRecord(104, 1793, 4);
        archive.endRecord();
        archive.startRecord(105, 1793, 0);
        archive.endRecord();
        super.save(archive, reportDocument);
    }

    @Override
    protected boolean fillGridValue(int groupRowIndex, int groupColumnIndex, int r, GridValue gridValue)
    {
        // cell 0,0
        if (groupRowIndex == 0 && groupColumnIndex == 0)
            return false;

        // column heading cell (first row)
        if (groupRowIndex == 0)
        {
            // Grid columns are offset by one from the heading list, so groupColumnIndex 3 reads
            // columnHeadings entry 2; a null entry becomes an empty string.
            Heading heading = (Heading) columnHeadings.get(groupColumnIndex -1);
            if (heading == null)
                gridValue.stringValue = "";
            else
                gridValue.stringValue = heading.text;

            gridValue.valueType = ValueType.stringType;
            // Length follows the text, so a missing heading gives a string cell of length 0.
            gridValue.length = gridValue.stringValue.length();
        }
        // row heading cell (first column)
        else if (groupColumnIndex == 0)
        {
            // Same offset as the column headings: groupRowIndex 1 reads rowHeadings entry 0.
            Heading heading = (Heading)  rowHeadings.get(groupRowIndex - 1);
            if (heading == null)
                gridValue.stringValue = "";
            else
                gridValue.stringValue = heading.text;

            gridValue.valueType = ValueType.stringType;
            gridValue.length = gridValue.stringValue.length();
        }
        // data cell
        else
        {
            // Data cell (2,3) reads stored value (1,2); when that value is null the method returns
            // false without setting the type or length.
            gridValue.setValue(getStoredValue(groupRowIndex - 1, groupColumnIndex - 1));
            if (gridValue.getValue() == null)
                return false;

            gridValue.valueType = ValueType.numberType;
            gridValue.length = 4;
        }
        return true;
    }
}
