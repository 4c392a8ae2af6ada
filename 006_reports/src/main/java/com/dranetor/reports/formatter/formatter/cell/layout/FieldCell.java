/*
 * Adds the ICMFieldObject interface to Cell and inherits all its behaviour. The three-argument
 * constructor uses FIXED placement; the other takes the placement given.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMFieldObject;

public class FieldCell extends Cell
    implements ICMFieldObject
{

    public FieldCell(FormattedCell formattedcell, int i, int j)
    {
        super(formattedcell, i, j);
    }

    public FieldCell(FormattedCell formattedcell, int i, int j, CellPlacement cellplacement)
    {
        super(formattedcell, i, j, cellplacement);
    }
}
