/*
 * Presents the wrapped value grid through the IRecordProvider.IValueGrid interface. Group paths
 * are converted with V12Primitives before each lookup, and returned paths and values are converted
 * back with V12PrimitivesBackward. Row count, column count and values per cell are passed straight
 * through. Each value getter returns null as is, converts a CrystalValue, and throws
 * IllegalStateException for any other object.
 */
package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.IRecordProvider;

/**
 * An adapter from an <code>com.dranetor.reports.valuegrid.IValueGrid</code> to an <code>com.jalrolor.reports.reportdefinition.IRecordProvider.IValueGrid</code>.
 */
class ValueGridWrapper implements IRecordProvider.IValueGrid {
    /**
     * The grid is stored without a null check, so a null grid only fails on the first call made
     * through it.
     */
    final com.dranetor.reports.valuegrid.IValueGrid valueGrid;

    ValueGridWrapper(com.dranetor.reports.valuegrid.IValueGrid valueGrid) {
        this.valueGrid = valueGrid;
    }

    public int getRowCount() {
        return valueGrid.getNRows();
    }

    public int getColumnCount() {
        return valueGrid.getNColumns();
    }

    public int getLevelCount() {
        return valueGrid.getNValuesPerCell();
    }

    /**
     * Row lookup: the converted path is passed to fetchRowAssociatedValue.
     */
    public Object getValueForPath(final GroupPath path) {
        final com.dranetor.reports.common.GroupPath v = V12Primitives.convertGroupPath(path);
        final Object value = valueGrid.fetchRowAssociatedValue(v);
        if (value == null) {
            return value;
        }
        if (value instanceof CrystalValue) {
            return V12PrimitivesBackward.convertCrystalValue((CrystalValue) value);
        }
        throw new IllegalStateException("Programming error, wrong value type!");
    }

    /**
     * Column counterpart of getValueForPath, with the same null, conversion and wrong-type rules.
     */
    public Object getValue(final GroupPath path) {
        final com.dranetor.reports.common.GroupPath v = V12Primitives.convertGroupPath(path);
        final Object value = valueGrid.fetchColumnAssociatedValue(v);
        if (value == null) {
            return value;
        }
        if (value instanceof CrystalValue) {
            return V12PrimitivesBackward.convertCrystalValue((CrystalValue) value);
        }
        throw new IllegalStateException("Programming error, wrong value type!");
    }

    /**
     * A true flag selects the row lookup, and false selects the column lookup in getValue.
     */
    public Object getValueForPath(final GroupPath path, final boolean row) {
        return row ? getValueForPath(path) : getValue(path);
    }

    /**
     * The cell value is fetched by row, column and value index, with no path conversion involved.
     */
    public Object getValueAt(final int row, final int column, final int valueIndex) {
        final Object value = valueGrid.fetchCellValue(row, column, valueIndex);
        if (value == null) {
            return value;
        }
        if (value instanceof CrystalValue) {
            return V12PrimitivesBackward.convertCrystalValue((CrystalValue) value);
        }
        throw new IllegalStateException("Programming error, wrong value type!");
    }

    public int getLevelIndex(final GroupPath path) {
        final com.dranetor.reports.common.GroupPath v = V12Primitives.convertGroupPath(path);
        return valueGrid.getRowIndex(v);
    }

    public int getRowIndex(final GroupPath path) {
        final com.dranetor.reports.common.GroupPath v = V12Primitives.convertGroupPath(path);
        return valueGrid.getColumnIndex(v);
    }

    /**
     * Returns the row group path at this index, converted back to the interface's GroupPath type.
     */
    public GroupPath getPathAt(final int index) {
        return V12PrimitivesBackward.convertGroupPath(valueGrid.getRowGroupPath(index));
    }

    /**
     * Column counterpart of getPathAt.
     */
    public GroupPath getPath(final int index) {
        return V12PrimitivesBackward.convertGroupPath(valueGrid.getColumnGroupPath(index));
    }

    /**
     * A true flag returns the row path, and false returns the column path.
     */
    public GroupPath getPath(final int index, final boolean b) {
        return b ? getPathAt(index) : getPath(index);
    }
}
