/*
 * Declares access to a two-dimensional totals grid that is also an IntervalProvider. It gives
 * field definitions and values by coordinates, columns, group and summary axes, row results and
 * cell lists, and it can remove a field. Value lookups may fail with ChangeException.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.IntervalProvider;

import java.util.List;

public interface Grid
        extends IntervalProvider
{
    ChangeContext getFieldDefinition(int x, int y);

    Value getValue(FieldDefinition2 fd, int rx, int ry)
            throws ChangeException;

    FieldDefinition2 getColumn(int _rows, int _cols, int gd);

    GridAxis getGroup(int gn, boolean _n);

    GridAxis getSummary(int _x, boolean _y);

    CellValue getRowResult(int _rows, int _cols);

    void removeField(ChangeContext gf);

    List getCells(boolean _rows, int _cols);
}
