/*
 * Declares a result cell with start and end positions, completeness and emptiness checks, and a
 * test of whether it matches a GridCell.
 */
package com.dranetor.reports.totaller;

import com.jalrolor.reports.reportdefinition.GridCell;

public interface CellValue {
    int getStart();

    int getEnd();

    boolean isComplete();

    boolean matches(GridCell rob) throws TotallerException;

    boolean isEmpty();
}
