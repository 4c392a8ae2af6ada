/*
 * Read-only view of one value-grid cell: its row and column nesting levels, whether it sits in an
 * others row, and whether it is empty or holds zero.
 */
package com.dranetor.reports.valuegrid.deprecated;

import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.totaller.TotallerException;

public interface IValueGridCell {

    int getRowLevel  ();
    int getColumnLevel();
    boolean isOthersRow();
    boolean isEmptyCellOrZeroValue(GridCell gridCell) throws com.dranetor.reports.totaller.TotallerException;
    boolean isEmptyCell();

}
