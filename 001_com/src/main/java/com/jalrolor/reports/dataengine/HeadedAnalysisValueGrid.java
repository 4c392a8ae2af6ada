/*
 * An analysis value grid whose cell addressing reserves row 0 and column 0 for headings.
 * fillGridValue maps a cell to a column heading, a row heading or a data value shifted by one on
 * each axis. saveToArchive writes two records ahead of those of the base grid.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.ReportDocument;

class HeadedAnalysisValueGrid extends AnalysisValueGrid
{
    HeadedAnalysisValueGrid(AnalysisObject otherGrid)
    {
	super(otherGrid);
    }

    




    @Override
    public void saveToArchive(ITslvOutputRecordArchive oa, ReportDocument reportDoc) throws SaveLoadException
    {
	// These two records are written ahead of everything the base class writes for the grid.
	oa.writeRecordInfo(0x68, 0x701, 4);
	oa.endRecord();

	oa.writeRecordInfo(0x69, 0x701, 0);
	oa.endRecord();

	super.saveToArchive(oa, reportDoc);
    }

    


    /**
     * Example: cell (0, 3) yields column heading 2, cell (2, 0) yields row heading 1, and cell (2,
     * 3) yields data cell (1, 2). A null heading gives an empty string of length 0, while a data
     * cell with no value returns false. Data values are typed as numbers with length 4.
     */
    @Override
    protected boolean fillGridValue(int rowIndex, int columnIndex, int count, GridValue result)
    {
	// The top-left corner cell holds no value.
	if((rowIndex == 0) && (columnIndex == 0))
	{
	    return false;
	}

	if(rowIndex == 0)
	{
	    
	    Heading columnHeading = (Heading) columnHeadings.get(columnIndex - 1);
	    if(columnHeading == null)
	    {
		result.stringValue = "";
	    }
	    else
	    {
		result.stringValue = columnHeading.text;
	    }
	    result.valueType = ValueType.stringType;
	    result.length = result.stringValue.length();
	}
	else if(columnIndex == 0)
	{
	    
	    Heading rowHeading = (Heading) rowHeadings.get(rowIndex - 1);
	    if(rowHeading == null)
	    {
		result.stringValue = "";
	    }
	    else
	    {
		result.stringValue = rowHeading.text;
	    }
	    result.valueType = ValueType.stringType;
	    result.length = result.stringValue.length();
	}
	else
	{
	    
	    result.setValue(getCellValue(rowIndex - 1, columnIndex - 1));
	    if (result.getValue() == null) { return false; }
	    result.valueType = ValueType.numberType;
	    result.length = 4;
	}

	return true;
    }
}
