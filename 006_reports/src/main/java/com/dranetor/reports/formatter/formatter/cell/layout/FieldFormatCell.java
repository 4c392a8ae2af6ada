/*
 * Supplies a FormattedOtherField to the FormattedCell base. The field's size sizes the base, and
 * getFormattedObject hands the field to the base logic and to the cells built from it. The object
 * type reported is always field.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;

/**
 * Cell content for a FormattedOtherField.
 */
class FieldFormatCell extends FormattedCell
{
    private FormattedOtherField field;

    public FieldFormatCell(FormattedOtherField formattedotherfield, RowLayoutManager rowlayoutmanager)
    {
        super(rowlayoutmanager, formattedotherfield.getSize());
        field = formattedotherfield;
    }

    protected FormattedObject getFormattedObject()
    {
        return field;
    }

    /**
     * Defers wholly to the base cell-building logic, with the same options and origin.
     */
    void addCells(CMCellModelOptions cmcellmodeloptions, int i, int j)
    {
        super.addCells(cmcellmodeloptions, i, j);
    }

    FormattedObjectType getObjectType()
    {
        return FormattedObjectType.field;
    }

}
