/*
 * Marks a Cell as a grid object for the cell model. Both constructors pass the parent, boundX_ and
 * startsAtOffset_ straight through, and the second also passes a placement.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMGridObject;

public class GridCell extends Cell implements ICMGridObject
{
    public GridCell(FormattedCell parent_, int boundX_, int startsAtOffset_)
    {
        super(parent_, boundX_, startsAtOffset_);
    }
    public GridCell(FormattedCell parent_, int boundX_, int startsAtOffset_, CellPlacement placement_)
    {
        super(parent_, boundX_, startsAtOffset_, placement_);
    }
}
