package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * One column of a rowset, bound to one field.
 */
public interface IRowsetColumn extends IQEBase {
    IRowset getRowset();

    IField getField();

    /**
     * Returns the value of the field.
     */
    CrystalValue getValue() throws QueryEngineException;

    /**
     * The cache state of the cell at the given row.
     */
    RowsetColumn.CacheEntry getCellState(int rowIndex);

    void setVisible(boolean newVisible);

    boolean isVisible();

    /** Marks the column as having no value on the current row (past the end, or a null). */
    void setHidden(boolean hidden);

    /**
     * Whether the cell at the given offset holds a value.
     */
    boolean isSet(int rowOffset) throws QueryEngineException;
}
