/*
 * Container that places field objects inside a grid cell. Its capacity is the cell's column count
 * times its row count. The default position of each child is the offset the grid cell gives for
 * that child's field.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.GridCell;

public class FormattedFieldGrid extends FormattedObjectContainer {

    FormattedFieldGrid(GridCell gridCell) {
        // Example: a cell with 3 columns and 2 rows gives a capacity of 6.
        super(null, null, gridCell.getColumnCount() * gridCell.getRowCount());
        this.gridCell = gridCell;
    }

    @Override
    protected TwipPoint getDefaultPosition(com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject iformattedobject) {
        // The cast means every child's report object has to be a FieldObject, or placing it throws
        // ClassCastException.
        return gridCell.getOffsetOf((FieldObject) iformattedobject.getReportObject());
    }

    @Override
    public String getObjectName() {
        return "FormattedFieldGrid";
    }

    @Override
    public String getText() {
        return "";
    }

    /**
     * Returns null because the grid stands for no single report object; it only holds its fields.
     */
    @Override
    public Object getReportObject() {
        return null;
    }

    @Override
    public String toString() {
        return "Formatted Field Grid";
    }

    private final GridCell gridCell;
}
