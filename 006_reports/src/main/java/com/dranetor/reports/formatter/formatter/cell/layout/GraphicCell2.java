/*
 * Marks a cell as a graphic in the cell model by adding ICMGraphic to Cell; both constructors pass
 * their arguments straight to the matching Cell constructor.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMGraphic;

public class GraphicCell2 extends Cell implements ICMGraphic
{
    /**
     * Constructor for <code>GraphicCell2</code> objects.
     */
    public GraphicCell2(FormattedCell fc,
            int columnIndex,
            int yOffset)
    {
        super(fc, columnIndex, yOffset);
    }

    /**
     * Constructor for <code>GraphicCell2</code> objects with explicit placement.
     */
    public GraphicCell2(FormattedCell fc,
            int columnIndex,
            int yOffset,
            CellPlacement placement)
    {
        // FormattedCell.addCells uses this form for OleObject content and passes
        // CellPlacement.FIXED.
        super(fc, columnIndex, yOffset, placement);
    }
}
