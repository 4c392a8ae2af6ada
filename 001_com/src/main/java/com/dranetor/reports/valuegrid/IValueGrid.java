/*
 * Read-only view of a grid of cells addressed by row, column and a per-cell value index, where
 * each row and column is tied to a GroupPath. Values and attributes can also be attached to a
 * group path itself, or to a flat index.
 */
package com.dranetor.reports.valuegrid;

import com.dranetor.reports.common.GroupPath;

public interface IValueGrid
{
    public int getNRows();
    public int getNColumns();
    public int getNValuesPerCell();
    
    public Object fetchRowAssociatedValue(GroupPath groupPath);
    public Object fetchColumnAssociatedValue(GroupPath groupPath);
    public Object fetchAssociatedValue(GroupPath groupPath, boolean isRowValue);
    
    /**
     * The third index picks one of the getNValuesPerCell values in a cell. The cross-tab field
     * fetcher passes the summary's position in the grid definition here.
     */
    public Object fetchCellValue(int row, int column, int colSummaryIndex);
    public Object fetchCellAttribute(int row, int column, int colSummaryIndex);
    
    public Object fetchRowAssociatedAttribute(GroupPath groupPath);
    public Object fetchColumnAssociatedAttribute(GroupPath groupPath);
    public Object fetchAssociatedAttribute(GroupPath groupPath,boolean isRowValue);
    public Object fetchAssociatedValueAttribute(int rowColIndex);
    
    /**
     * The index and group-path lookups translate between the two ways of naming a row or column.
     * The flag-taking variants choose rows when the flag is true.
     */
    public int getRowIndex(GroupPath rowGroupPath);
    public int getColumnIndex(GroupPath columnGroupPath);
    
    public GroupPath getRowGroupPath(int row);
    public GroupPath getColumnGroupPath(int column);
    public GroupPath getGroupPath(int index, boolean isRowValues);

    public boolean exists(GroupPath groupPath, boolean isRow);

    public GroupPath getFirstChild(GroupPath groupPath, boolean isRow);

    public GroupPath getLastChild(GroupPath groupPath, boolean isRow);
}
