/*
 * Extends IGridValues with access to a grid's GridObject, its cells, its groups and field values
 * looked up by record and cell index. Apart from setFetcher, every declared method returns
 * something. Only the two field-value reads declare FieldFetchException.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGridValues;

import java.util.List;

public interface IGridFieldValues extends IGridValues
{
	GridObject getGridObject();
	
	IFetchFieldValues getFieldValues(int recordIndex, int cellIndex);
	CrystalValue getFieldValue(FieldDefinition fd, int recordIndex, int cellIndex) throws FieldFetchException;
	FieldDefinition getFieldDefinition(int gTypeOffset, int summaryIndex, int dataIndex);

	/**
	 * getGroup selects by axis offset plus an isRow flag, while getGroupByIndex selects by group
	 * index plus a main flag.
	 */
	IValueGridGroup getGroup(int axisOffset, boolean isRow);
					
	IValueGridCell getCell(int rowOffset, int colOffset);
	CrystalValue getCellFieldValue(FieldDefinition fd, IValueGridCell gc) throws FieldFetchException;

	void setFetcher(IFetchFieldValues fetcher);
	IValueGridGroup getGroupByIndex(int groupIndex, boolean main);
	List getCellList(boolean row, int depth);
	CrystalValue getGroupValue(IValueGridGroup vgg);
}
