/*
 * Refers to one cell, by row and column index, of a chart or map area fed by a data source. read
 * builds such a reference from an archive, resolving the stored data source index and border key
 * against the report. matches tests whether two references denote the same cell.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.BorderInfo;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.ReportObject2;

class FieldValue 
{
	private int rowIndex;
	private int columnIndex;
	private AbstractArea chart;
	private DataSource dataSource;
	
	FieldValue()
	{
		
	}
	
	FieldValue(AbstractArea chart, int rowIndex, int columnIndex, DataSource dataSource)
	{
		this.chart = chart;
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
		this.dataSource = dataSource;
	}

	/**
	 * Row, column and chart must match, with the chart compared by reference. The data sources
	 * pass if they are the same object or share an owner; then their row layouts must have the
	 * same number of sub-items, identical by reference at each position.
	 */
	public boolean matches(FieldValue other) 
	{ 
		if (this.rowIndex != other.rowIndex) {
			return false;
		}
		if (this.columnIndex != other.columnIndex) {
			return false;
		}
		if (this.chart != other.chart) {
			return false;
		}
		if (this.dataSource != other.dataSource 
			&& this.dataSource.getOwner() != other.dataSource.getOwner()) {
			return false;
		}
		RowLayout info1 = this.dataSource.getState();
		RowLayout info2 = other.dataSource.getState();
		
		if (info1.getSubItemCount() != info2.getSubItemCount()) {
			return false;
		}
		
		for (int i = 0; i < info1.getSubItemCount(); i++) {
			if (info1.getSubItem(i) != info2.getSubItem(i)) {
				return false;
			}
		}
		return true;
	}
	
	int getRowIndex() { return this.rowIndex; }
	
	void setRowIndex(int value) { this.rowIndex = value; }
	
	int getColumnIndex() { return this.columnIndex; }
	
	void setColumnIndex(int value) { this.columnIndex = value; }

	AbstractArea getChart() { return this.chart; }
	
	void setChart(AbstractArea value)
	{
		this.chart = value;
	}
	
	DataSource getDataSource() { return this.dataSource; }
	
	void setDataSource(DataSource value)
	{
		this.dataSource = value;
	}
	
	/**
	 * The fields are read in the record's fixed order: border key, unsigned 8-bit data source
	 * index, signed 16-bit row, 32-bit column. The rest of the record is then skipped.
	 */
	private void readFrom(ITslvInputRecordArchive in, ReportDocument2 report) throws ReportException
	{
		in.loadRecord(99, 1793, 99);
		
		BorderInfo borderKey = BorderInfo.read(in);
	
		int dataSourceIndex = in.loadInt8u();
		int rowIndex = in.loadInt16s();
		int columnIndex = in.loadInt32();
		in.skipRestOfRecord();
		
		DataSource dataSource = ((DefaultReportDefinition)report.getSavedDataManager()).getDataSourceAt(dataSourceIndex);
		
		ReportObject2 obj = ((ReportDefinition)report.getReportDefinition()).findFormat(borderKey);
		// Both checks run before any setter, so a failed read assigns nothing; the key must name
		// an existing object that is an AbstractArea.
		if (obj == null)
		{
			throw new ReportException(DataEngineResources.getFactory(), "NoReportObjectForGridKey");
		}
		if ((obj instanceof AbstractArea) == false)
		{
			throw new ReportException(DataEngineResources.getFactory(), "GridKeyNotForChartOrMap");
		}
		
		setRowIndex(rowIndex);
		setColumnIndex(columnIndex);
		setDataSource(dataSource);
		setChart((AbstractArea)obj);
	}
	
	public static FieldValue read(ITslvInputRecordArchive in, ReportDocument2 report) throws ReportException
	{
		FieldValue newFieldValue = new FieldValue();
		newFieldValue.readFrom(in, report);
		return newFieldValue;
	}

}
