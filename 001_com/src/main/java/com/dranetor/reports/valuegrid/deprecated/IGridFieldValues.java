/*
 * Declares the lookups a value grid offers over its cells, rows and columns, on top of
 * IGridValues. It covers the value row or a single field value in a cell, the field behind a cell
 * value, and cell and group objects by position. It also covers groups at a nesting level and the
 * row that supplies section values.
 */
package com.dranetor.reports.valuegrid.deprecated;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IGridValues;

import java.util.List;

public interface IGridFieldValues extends IGridValues {

    public IRow fetchCellValues(int row, int col);
    public com.dranetor.reports.common.value.CrystalValue fetchFieldValueInCell(FieldDefinition fd, int row, int col) throws FieldFetchException;
    public FieldDefinition fetchFieldForCellValue(int valueIndex, int row, int  col);
    public void setSectionValues(IRow rowreader);
    public IValueGridGroup getNthColumn(int n, boolean flag);
    public IValueGridGroup getNthRow(int n, boolean flag);
    public IValueGridCell getGridCell(int row, int col);
    public List getValueGridGroupsAtLevel(boolean isRow, int level);
}
