/*
 * Represents one value cell of a grid as a row plus a column index, and answers row and column
 * values by forwarding to those groups. The column is found through the row's grid in stored
 * order, and the grid's shared default cell is told apart by identity. matches fetches each field
 * of a GridCell through the subclass's fetchValue and succeeds only when every non-null value
 * equals the zero-like value for its type.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.GridCell;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.TotallerException;

public abstract class ValueGridCell implements IValueGridCell
{
    /**
     * Null only for the grid's default cell before its first init; ValueGrid re-points that cell
     * with init on every lookup miss.
     */
    private ValueGridRow row = null;
    private int columnIndex = 0;

    protected ValueGridCell(ValueGridRow row, int columnIndex) {
        this.init(row, columnIndex);
    }

    /**
     * Package access lets ValueGrid reuse one cell object for many absent cells by changing its
     * row and column here.
     */
    void init(ValueGridRow element, int index) {
        this.row = element;
        this.columnIndex = index;
    }

    void validate() throws TotallerException {
    }

    CrystalValue getSummaryValue(SummaryFieldDefinition summaryFieldDef) throws TotallerException {
        return null;
    }

    public int getColumnLevel() {
        return this.getColumn().getOrder();
    }

    /**
     * The row's level (its order), not its position in the grid.
     */
    @Override
    public int getRowIndex() {
        return this.row.getOrder();
    }

    CrystalValue getColumnValue() {
        return this.getColumn().getValue();
    }

    private CrystalValue getColumnFirstValue() {
        return this.getColumn().getValue();
    }

    private CrystalValue getColumnSecondValue() {
        return this.getColumn().getStartValue();
    }

    CrystalValue getRowValue() {
        return this.row.getValue();
    }

    private CrystalValue getRowFirstValue() {
        return this.row.getValue();
    }

    private CrystalValue getRowSecondValue() {
        return this.row.getStartValue();
    }

    /**
     * Keyed by the row's group index, unlike getRowIndex, which returns the order.
     */
    int getRowKey() {
        return this.row.getGroupIndex();
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

    public boolean isDefaultCell() {
        // Identity check against the grid reached through the row, so the row must be set; the
        // grid's default cell has a null row until init.
        return this == ((ValueGrid)this.row.getFieldValues()).getDefaultCell();
    }

    /**
     * The grid's default cell stands in for a missing (empty) cell.
     */
    @Override
    public boolean isHidden() {
        // The row's own hidden flag is not consulted.
        return this.isDefaultCell();
    }

    /**
     * A cell is visible while its row is not marked hidden.
     */
    @Override
    public boolean isVisible() {
        // Reads the row's null-group state, the same test countVisibleRows uses.
        return !this.row.isNullGroup();
    }

    void attachTo( ValueGridCell cell) throws TotallerException {
    }

    ValueGridRow getRow() {
        return this.row;
    }

    CrossTabValueGroup getColumn() {
        // columnIndex is read as a stored column position, with no mapping through the grid's
        // display order.
        return (CrossTabValueGroup)this.row.getFieldValues().getGroup(this.columnIndex, false);
    }

    protected abstract CrystalValue fetchValue(FieldDefinition field) throws TotallerException;

    @Override
    public boolean matches(GridCell gridCell) throws TotallerException {
        if (gridCell == null) {
            return true;
        }
        int fieldCount = gridCell.getFieldCount();
        if (!this.isDefaultCell()) {
            for (int i = 0; i < fieldCount; ++i) {
                final FieldDefinition fieldDefinition = gridCell.getFieldObject(i).getFieldDefinition();
                final CrystalValue fetchValue = this.fetchValue(fieldDefinition);
                if (fetchValue != null && !this.isDefaultValue(fieldDefinition.getBaseValueType(), fetchValue)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null value counts as default before the type is looked at. Codes 0 to 6 compare with
     * number zero, 7 with currency zero, 8 with false, 11 and 13 with the empty string, and 9, 10
     * and 15 with the date, time and date-time values built below. Any other known code fails the
     * assertion and returns false.
     */
    private boolean isDefaultValue( ValueType valueType,  CrystalValue crystalValue) {
        if (crystalValue == null) {
            return true;
        }
        if (valueType != null && ValueType.isKnownCode(valueType.getCode())) {
            switch (valueType.getCode()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    if (!crystalValue.equals(NumberValue.zero)) {
                        return false;
                    }
                    break;
                case 7:
                    if (!crystalValue.equals(CurrencyValue.zero)) {
                        return false;
                    }
                    break;
                case 8:
                    if (!crystalValue.equals(BooleanValue.FALSE)) {
                        return false;
                    }
                    break;
                case 9:
                    if (!crystalValue.equals(DateValue.fromCRDate(-1))) {
                        return false;
                    }
                    break;
                case 10:
                    if (!crystalValue.equals(TimeValue.min)) {
                        return false;
                    }
                    break;
                case 11:
                case 13:
                    if (!crystalValue.equals(StringValue.empty)) {
                        return false;
                    }
                    break;
                case 15:
                    if (!crystalValue.equals(DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(-1), TimeValue.min))) {
                        return false;
                    }
                    break;
                default:
                    CrystalAssert.assertTrue(false);
                    return false;
            }
            return true;
        }
        // A null type or an unknown code throws IllegalArgumentException, so a non-null value with
        // no usable type never counts as default.
        throw new IllegalArgumentException();
    }
}
