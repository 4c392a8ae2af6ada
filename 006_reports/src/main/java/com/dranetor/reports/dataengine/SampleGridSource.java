/*
 * Fixed sample data for a cross-tab: four colours as rows, three countries as columns and a 4 by 3
 * table of numbers. valueAt answers the value, row-header and column-header fields by position and
 * forwards any other field to the fallback context. createCellSource wraps one fixed row and
 * column as a ChangeContext. The IntervalProvider methods describe the same table with one region
 * on each axis.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelOperand;

class SampleGridSource implements IntervalProvider {
    private static final String[] countryNames = new String[]{"Canada", "Mexico", "USA"};
    private static final String[] colorNames = new String[]{"blue", "green", "orange", "red"};
    /**
     * Indexed [row][column]. Each inner array holds one colour's values for the three countries in
     * countryNames order, and the constructor checks these sizes.
     */
    private static final double[][] cellValues = new double[][]{{0.0, 1.0, 1.5}, {3.5, -9.6, 12.9}, {7.1, -0.6, 1.1}, {5.5, 1.9, 8.8}};
    private final FieldDefinition2 valueField;
    private final FieldDefinition2 rowHeaderField;
    private final FieldDefinition2 columnHeaderField;
    private final ChangeContext fallbackSource;

    public SampleGridSource(ChangeContext changeContext, FieldDefinition2 fieldDefinition2, FieldDefinition2 fieldDefinition22, FieldDefinition2 fieldDefinition23) {
        this.fallbackSource = changeContext;
        this.valueField = fieldDefinition2;
        this.rowHeaderField = fieldDefinition22;
        this.columnHeaderField = fieldDefinition23;
        CrystalAssert.check(colorNames.length == cellValues.length);
        CrystalAssert.check(countryNames.length == cellValues[0].length);
    }

    /**
     * The returned context keeps the row and column it was made with and answers every field
     * lookup through valueAt.
     */
    public ChangeContext createCellSource(final int rangeStart, final int stepIndex) {
        return new ChangeContext(){

            public Value getFieldValue(FieldDefinition2 field) throws ChangeException {
                return SampleGridSource.this.valueAt(field, rangeStart, stepIndex);
            }

            // Matches by identity, not equals. A null field is never contained.
            public boolean containsField(FieldDefinition2 field) throws ChangeException {
                if (field == null) {
                    return false;
                }
                return field == SampleGridSource.this.valueField || field == SampleGridSource.this.rowHeaderField || field == SampleGridSource.this.columnHeaderField;
            }

            public Value getHierarchyLevelValue(HierarchyLevelOperand hierarchyLevelOperand) {
                CrystalAssert.check(false);
                return null;
            }
        };
    }

    /**
     * The value field gives the table entry for the row and column, the row-header field gives the
     * row's colour name, and the column-header field gives the column's country name. For example,
     * (valueField, 1, 2) gives 12.9 and (rowHeaderField, 3, any) gives red. A null field throws
     * NullPointerException, and other fields go to the fallback context.
     */
    public Value valueAt(FieldDefinition2 fieldDefinition2, int rangeStart, int stepIndex) throws ChangeException {
        if (fieldDefinition2 == null) {
            throw new NullPointerException();
        }
        if (fieldDefinition2 == this.valueField) {
            return this.createRangeValue(rangeStart, stepIndex, 0);
        }
        if (fieldDefinition2 == this.rowHeaderField) {
            if (rangeStart >= this.getRangeEnd()) {
                throw new IndexOutOfBoundsException();
            }
            return StringValue.fromString(colorNames[rangeStart]);
        }
        if (fieldDefinition2 == this.columnHeaderField) {
            if (stepIndex >= this.getStepCount()) {
                throw new IndexOutOfBoundsException();
            }
            return StringValue.fromString(countryNames[stepIndex]);
        }
        return this.fallbackSource.getFieldValue(fieldDefinition2);
    }

    /**
     * Every valid position maps to the value field. An index at or beyond its axis size throws
     * IndexOutOfBoundsException.
     */
    public FieldDefinition2 fieldAt(int rangeStart, int stepIndex, int periodIndex) {
        if (rangeStart >= this.getRangeEnd() || stepIndex >= this.getStepCount() || periodIndex >= this.getPeriodLength()) {
            throw new IndexOutOfBoundsException();
        }
        return this.valueField;
    }

    @Override
    public int getRangeStart() {
        return 2;
    }

    /**
     * Row count, 4, taken from the table.
     */
    @Override
    public int getRangeEnd() {
        return cellValues.length;
    }

    /**
     * Column count, 3, taken from the first row.
     */
    @Override
    public int getStepCount() {
        return cellValues[0].length;
    }

    @Override
    public int getPeriodLength() {
        return 1;
    }

    @Override
    public int getOffsetValue() {
        return 1;
    }

    @Override
    public int getDefaultValue() {
        return 1;
    }

    @Override
    public IntervalProvider.ValueRange createLowerRange(int regionIndex, int itemIndex) {
        if (regionIndex >= this.getOffsetValue() || itemIndex >= this.getRangeEnd()) {
            throw new IndexOutOfBoundsException();
        }
        return new IntervalProvider.ValueRange(StringValue.fromString(colorNames[itemIndex]), itemIndex, itemIndex);
    }

    @Override
    public IntervalProvider.ValueRange createUpperRange(int regionIndex, int itemIndex) {
        if (regionIndex >= this.getDefaultValue() || itemIndex >= this.getStepCount()) {
            throw new IndexOutOfBoundsException();
        }
        return new IntervalProvider.ValueRange(StringValue.fromString(countryNames[itemIndex]), itemIndex, itemIndex);
    }

    @Override
    public Value createRangeValue(int rangeStart, int stepIndex, int periodIndex) {
        if (rangeStart >= this.getRangeEnd() || stepIndex >= this.getStepCount() || periodIndex >= this.getPeriodLength()) {
            throw new IndexOutOfBoundsException();
        }
        return NumberValue.fromDouble(cellValues[rangeStart][stepIndex]);
    }
}
