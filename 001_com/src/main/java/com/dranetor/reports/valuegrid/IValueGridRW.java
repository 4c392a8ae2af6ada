/*
 * Write side of the value grid: cells, group paths and associated values are set with the same
 * coordinates that IValueGrid reads them by.
 */
package com.dranetor.reports.valuegrid;

import com.dranetor.reports.common.GroupPath;

/**
 * Read-Write interface to {@link IValueGrid}. 
 *
 */
public interface IValueGridRW extends IValueGrid
{
    void setCellValue(int row, int column, int colSummaryIndex, Object cellValue);
    void setCellAttribute(int row, int column, int colSummaryIndex, Object cellAttribute);

    void setRowGroupPath(int row, GroupPath groupPath);
    void setColumnGroupPath(int column, GroupPath groupPath);
    /**
     * The boolean picks the row setter when true and the column setter otherwise, so the int is a
     * column index in the second case.
     */
    void setGroupPath(final int row,final GroupPath rowGroupPath,final boolean b);
    
    void setRowAssociatedValueAndAttribute(GroupPath groupPath, Object cellValue, Object cellAttribute);
    void setColumnAssociatedValueAndAttribute(GroupPath groupPath, Object cellValue, Object cellAttribute);
    void setAssociatedValueAndAttribute(GroupPath groupPath, Object associatedValue, Object associatedAttribute, boolean isRowValues);
    /**
     * Sets only the attribute under a flat index, the one that fetchAssociatedValueAttribute reads
     * back.
     */
    void setAssociatedValueAttribute(int rowColIndex, Object associatedAttribute);
    
}
