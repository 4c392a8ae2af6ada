/*
 * Wraps another writable value grid and renumbers its rows and columns. Before each cell or
 * group-path call, the outer index is looked up in an int array to get the delegate's index, and a
 * null array leaves that axis as it is. Lookups by group path run the other way, searching the
 * array for the delegate's index. Calls keyed only by a group path or a flat associated index pass
 * straight through. The flag-taking methods route to this object's own row or column methods, so
 * they get the same remapping.
 */
package com.dranetor.reports.valuegrid;

import com.dranetor.reports.common.GroupPath;

/*package*/ class SwitchedValueGrid implements IValueGridRW
{
    /**
     * Entry i holds the delegate index shown as outer index i. The arrays are kept as passed, so
     * later changes to them change the mapping.
     */
    private final int[] rowIndexMap;
    private final int[] columnIndexMap;
    private final IValueGridRW delegate;

    /**
     * Either map may be null to leave that axis unswitched.
     */
    SwitchedValueGrid(
        IValueGridRW delegate,
        int[] rowIndexMap,
        int[] columnIndexMap)
    {
        this.delegate = delegate;
        this.rowIndexMap = rowIndexMap;
        this.columnIndexMap = columnIndexMap;
    }

    /**
     * With rowIndexMap {2,0,1}, outer row 0 reads delegate row 2. An index at or past the map's
     * length throws ArrayIndexOutOfBoundsException.
     */
    private int mapRow(int rowIndex) {
        return rowIndexMap != null ? rowIndexMap[rowIndex] : rowIndex;
    }

    private int mapColumn(int columnIndex) {
        return columnIndexMap != null ? columnIndexMap[columnIndex] : columnIndex;
    }

    /**
     * Linear search for the position holding index, so with {2,0,1}, unmap(2) gives 0. If a value
     * appears twice, the first position wins. A value the map does not hold, or a null map,
     * returns the index unchanged.
     */
    private static int unmap(int[] indexMap, int index) {
        if (indexMap != null) {
            for (int i = 0; i < indexMap.length; i++) {
                if (indexMap[i] == index) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * Only row and column are remapped; colSummaryIndex reaches the delegate as given.
     */
    @Override
    public void setCellValue(int row, int column, int colSummaryIndex, Object cellValue)
    {
        row = mapRow(row);
        column = mapColumn(column);
        delegate.setCellValue(row, column, colSummaryIndex, cellValue);
    }

    @Override
    public void setCellAttribute(int row, int column, int colSummaryIndex, Object cellAttribute)
    {
        row = mapRow(row);
        column = mapColumn(column);
        delegate.setCellAttribute(row, column, colSummaryIndex, cellAttribute);
    }

    /**
     * The path is stored at the delegate row, so getRowGroupPath with the same outer row reads it
     * back.
     */
    @Override
    public void setRowGroupPath(int row, GroupPath groupPath)
    {
        row = mapRow(row);
        delegate.setRowGroupPath(row, groupPath);
    }

    @Override
    public void setColumnGroupPath(int column, GroupPath groupPath)
    {
        column = mapColumn(column);
        delegate.setColumnGroupPath(column, groupPath);
    }

    /**
     * Associated values are keyed by group path, not by position, so no remapping applies.
     */
    @Override
    public void setRowAssociatedValueAndAttribute(GroupPath groupPath,
            Object cellValue, Object cellAttribute)
    {
        delegate.setRowAssociatedValueAndAttribute(groupPath, cellValue, cellAttribute);
    }

    @Override
    public void setColumnAssociatedValueAndAttribute(GroupPath groupPath,
            Object cellValue, Object cellAttribute)
    {
        delegate.setColumnAssociatedValueAndAttribute(groupPath, cellValue, cellAttribute);
    }

    /**
     * Sizes come from the delegate, not from the map lengths. A shorter map makes the higher outer
     * indices fail in mapRow or mapColumn.
     */
    @Override
    public int getNRows()
    {
        return delegate.getNRows();
    }

    @Override
    public int getNColumns()
    {
        return delegate.getNColumns();
    }

    @Override
    public int getNValuesPerCell()
    {
        return delegate.getNValuesPerCell();
    }

    @Override
    public Object fetchRowAssociatedValue(GroupPath groupPath)
    {
        return delegate.fetchRowAssociatedValue(groupPath);
    }

    @Override
    public Object fetchColumnAssociatedValue(GroupPath groupPath)
    {
        return delegate.fetchColumnAssociatedValue(groupPath);
    }

    @Override
    public Object fetchCellValue(int row, int column, int colSummaryIndex)
    {
        row = mapRow(row);
        column = mapColumn(column);
        return delegate.fetchCellValue(row, column, colSummaryIndex);
    }

    @Override
    public Object fetchCellAttribute(int row, int column, int colSummaryIndex)
    {
        row = mapRow(row);
        column = mapColumn(column);
        return delegate.fetchCellAttribute(row, column, colSummaryIndex);
    }

    @Override
    public Object fetchRowAssociatedAttribute(GroupPath groupPath)
    {
        return delegate.fetchRowAssociatedAttribute(groupPath);
    }

    @Override
    public Object fetchColumnAssociatedAttribute(GroupPath groupPath)
    {
        return delegate.fetchColumnAssociatedAttribute(groupPath);
    }

    @Override
    public int getRowIndex(GroupPath rowGroupPath)
    {
        // The delegate's index is translated back through the inverse of the map used for lookups,
        // so it matches the outer numbering.
        return unmap(rowIndexMap, delegate.getRowIndex(rowGroupPath));
    }

    @Override
    public int getColumnIndex(GroupPath columnGroupPath)
    {
        return unmap(columnIndexMap, delegate.getColumnIndex(columnGroupPath));
    }

    /**
     * The field fetcher calls this with its current row, so it sees the group path of the switched
     * row.
     */
    @Override
    public GroupPath getRowGroupPath(int row)
    {
        row = mapRow(row);
        return delegate.getRowGroupPath(row);
    }

    @Override
    public GroupPath getColumnGroupPath(int column)
    {
        column = mapColumn(column);
        return delegate.getColumnGroupPath(column);
    }
    
    /**
     * Goes through this object's own fetch methods rather than the delegate's flag method.
     */
    @Override
    public Object fetchAssociatedAttribute(GroupPath groupPath, boolean isRowValues)
    {
        return isRowValues ?
            fetchRowAssociatedAttribute(groupPath) :
            fetchColumnAssociatedAttribute(groupPath);
    }
    
    @Override
    public Object fetchAssociatedValue(GroupPath groupPath, boolean isRowValues)
    {
        return isRowValues ?
            fetchRowAssociatedValue(groupPath) :
            fetchColumnAssociatedValue(groupPath);
    }
    
    /**
     * Goes through getRowGroupPath or getColumnGroupPath, so the index is remapped on the chosen
     * axis.
     */
    @Override
    public GroupPath getGroupPath(int index, boolean isRowValues)
    {
        return isRowValues ? getRowGroupPath(index) : getColumnGroupPath(index);
    }

    @Override
    public void setAssociatedValueAndAttribute(GroupPath groupPath, Object associatedValue,
            Object associatedAttribute, boolean isRowValues)
    {
        if ( isRowValues ) {
            setRowAssociatedValueAndAttribute(groupPath, associatedValue, associatedAttribute);
        } else {
            setColumnAssociatedValueAndAttribute(groupPath, associatedValue, associatedAttribute);
        }
    }

    /**
     * When isRowValues is false, the parameter named row is a column index, and it is mapped
     * through columnIndexMap.
     */
    @Override
    public void setGroupPath(int row, GroupPath rowGroupPath, boolean isRowValues)
    {
        if ( isRowValues ) {
            setRowGroupPath(row,rowGroupPath);
        } else {
            setColumnGroupPath(row,rowGroupPath);            
        }
    }

    /**
     * The flat rowColIndex is passed on unchanged; neither map is applied.
     */
    @Override
    public void setAssociatedValueAttribute(int rowColIndex, Object associatedAttribute)
    {
        delegate.setAssociatedValueAttribute(rowColIndex, associatedAttribute);
    }

    @Override
    public Object fetchAssociatedValueAttribute(int rowColIndex)
    {
        return delegate.fetchAssociatedValueAttribute(rowColIndex);
    }

    /**
     * Existence and child lookups are answered by the delegate from the group path alone, with no
     * index translation.
     */
    @Override
    public boolean exists(GroupPath groupPath, boolean isRow) {
        return delegate.exists(groupPath, isRow);
    }

    @Override
    public GroupPath getFirstChild(GroupPath groupPath, boolean isRow) {
        return delegate.getFirstChild(groupPath, isRow);
    }

    @Override
    public GroupPath getLastChild(GroupPath groupPath, boolean isRow) {
        return delegate.getLastChild(groupPath, isRow);
    }
}
