/*
 * Checked exception, via RecordException, reporting a request to place a cell at a worksheet
 * position that already holds one; it keeps the row, column, existing type and requested type for
 * callers to read back.
 */
package com.dranetor.reports.exporters.excel.libs.biff;

import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelCell;

public class WorksheetLocationNotEmptyException extends RecordException
{
    public WorksheetLocationNotEmptyException(int row, int column,
                                              ExcelCell.CellType existingType, ExcelCell.CellType requestedType) {
        // The message is built here in the constructor, so a null cell type throws
        // NullPointerException at construction. For example, row 2 and column 5 produce "Worksheet
        // location [2,5] is not empty. Contains a …".
        super("Worksheet location [" + row + "," + column + "] is not empty. Contains a " +
            existingType.toString() + ", requested a " + requestedType.toString());
        this.row = row;
        this.column = column;
        this.existingType = existingType;
        this.requestedType = requestedType;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public ExcelCell.CellType getExistingType() {
        return existingType;
    }

    public ExcelCell.CellType getRequestedType() {
        return requestedType;
    }

    private final int row;
    private final int column;
    private final ExcelCell.CellType existingType;
    private final ExcelCell.CellType requestedType;
}
