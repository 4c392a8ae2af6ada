/*
 * Declares a grid of cells addressed by row and column, read and written as objects, doubles,
 * strings or booleans, with presence checks, a value range, row and column removal, and copying
 * from another grid.
 */
package com.dranetor.threedg.chart;

public interface DataGrid
{
    void clear();

    void copyFrom(DataGrid source);

    Object getObject(int row, int column);

    double getDouble(int row, int column);

    String getString(int row, int column);

    ValueRange getRange();

    boolean hasValue(int row, int column);

    void setDouble(int row, int column, double value);

    void setObject(int row, int column, Object value);

    void removeRow(int row);

    void removeColumn(int column);

    void setBoolean(int row, int column, boolean value);

    boolean getBoolean(int row, int column);
}
