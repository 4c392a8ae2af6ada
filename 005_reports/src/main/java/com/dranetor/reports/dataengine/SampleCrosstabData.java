/*
 * Supplies a fixed 4 by 3 cross-tab of sample numbers to a FormattedObjectRenderer, with rows
 * labelled by four color names and columns by three region names. getValue dispatches on field
 * identity: the row field gives the cell's number, the color field the row label, and the region
 * field the column label. Any other field is read from the base FieldKey. createFormulaField wraps
 * a cell position in a ValueAccessor that sends reads back to getValue.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormattedObjectRenderer;
import com.dranetor.reports.reportdefinition.ValueAccessor;

class SampleCrosstabData
implements FormattedObjectRenderer {
    private static final String[] regionNames = new String[]{"Canada", "Mexico", "USA"};
    private static final String[] colorNames = new String[]{"blue", "green", "orange", "red"};
    /**
     * Indexed as [color][region]; the constructor asserts that both dimensions match the name
     * arrays.
     */
    private static final double[][] sampleValues = new double[][]{{0.0, 1.0, 1.5}, {3.5, -9.6, 12.9}, {7.1, -0.6, 1.1}, {5.5, 1.9, 8.8}};
    private final CellValue rowField;
    private final CellValue colorField;
    private final CellValue regionField;
    private final FieldKey baseData;

    public SampleCrosstabData(FieldKey base, CellValue rowField, CellValue colorField, CellValue regionField) {
        this.baseData = base;
        this.rowField = rowField;
        this.colorField = colorField;
        this.regionField = regionField;
        CrystalAssert.assertTrue(colorNames.length == sampleValues.length);
        CrystalAssert.assertTrue(regionNames.length == sampleValues[0].length);
    }

    /**
     * The accessor captures row and col, so each returned object reads one fixed cell.
     */
    public FieldKey createFormulaField(final int row, final int col) {
        return new ValueAccessor(){

            public Value readValue(CellValue field) throws FormatException {
                return SampleCrosstabData.this.getValue(field, row, col);
            }

            // True only for the three sample fields, matched by identity; null gives false.
            public boolean matchesSampleField(CellValue field) throws FormatException {
                if (field == null) {
                    return false;
                }
                return field == SampleCrosstabData.this.rowField || field == SampleCrosstabData.this.colorField || field == SampleCrosstabData.this.regionField;
            }
        };
    }

    /**
     * Example: rowField at (1, 2) gives 12.9, colorField at row 1 gives "green", and regionField
     * at column 2 gives "USA".
     */
    public Value getValue(CellValue field, int displayRow, int displayColumn) throws FormatException {
        Value value = null;
        if (field == null) {
            throw new NullPointerException();
        }
        if (field == this.rowField) {
            int depth = 0;
            value = this.getSampleValue(displayRow, displayColumn, depth);
        } else if (field == this.colorField) {
            // Only the upper bound is checked here; a negative row fails on the array access
            // instead.
            if (displayRow >= this.getRowCount()) {
                throw new IndexOutOfBoundsException();
            }
            value = StringValue.fromString(colorNames[displayRow]);
        } else if (field == this.regionField) {
            if (displayColumn >= this.getColumnCount()) {
                throw new IndexOutOfBoundsException();
            }
            value = StringValue.fromString(regionNames[displayColumn]);
        } else {
            value = this.baseData.readValue(field);
        }
        return value;
    }

    /**
     * Every in-range cell at the single depth maps to the same row field.
     */
    public CellValue getFieldAt(int row, int column, int depth) {
        if (row >= this.getRowCount() || column >= this.getColumnCount() || depth >= this.getDepthCount()) {
            throw new IndexOutOfBoundsException();
        }
        return this.rowField;
    }

    public int getDimensionCount() {
        return 2;
    }

    public int getRowCount() {
        return sampleValues.length;
    }

    public int getColumnCount() {
        return sampleValues[0].length;
    }

    public int getDepthCount() {
        return 1;
    }

    public int getColorHeaderCount() {
        return 1;
    }

    public int getRegionHeaderCount() {
        return 1;
    }

    /**
     * The column argument is checked against the row count and picks a color name. The result
     * spans only that index, so column 3 gives "red" spanning 3 to 3.
     */
    public FormattedObjectRenderer.LayoutResult getColorHeader(int level, int column) {
        if (level >= this.getColorHeaderCount() || column >= this.getRowCount()) {
            throw new IndexOutOfBoundsException();
        }
        return new FormattedObjectRenderer.LayoutResult(StringValue.fromString(colorNames[column]), column, column);
    }

    /**
     * The row argument is checked against the column count and picks a region name; row 0 gives
     * "Canada" spanning 0 to 0.
     */
    public FormattedObjectRenderer.LayoutResult getRegionHeader(int level, int row) {
        if (level >= this.getRegionHeaderCount() || row >= this.getColumnCount()) {
            throw new IndexOutOfBoundsException();
        }
        return new FormattedObjectRenderer.LayoutResult(StringValue.fromString(regionNames[row]), row, row);
    }

    /**
     * Example: (2, 1, 0) gives -0.6. Any depth other than 0 is rejected, because getDepthCount is
     * 1.
     */
    public Value getSampleValue(int row, int column, int depth) {
        if (row >= this.getRowCount() || column >= this.getColumnCount() || depth >= this.getDepthCount()) {
            throw new IndexOutOfBoundsException();
        }
        return NumberValue.fromDouble(sampleValues[row][column]);
    }
}
