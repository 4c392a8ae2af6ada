/*
 * Marks a Cell as a line object for the cell model. Both constructors pass the parent, boundX_ and
 * startsAtOffset_ straight through, and the second also passes a placement.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMLineObject;

public class LineCell extends Cell implements ICMLineObject
{
    public LineCell(FormattedCell parent_, int boundX_, int startsAtOffset_)
    {
        super(parent_, boundX_, startsAtOffset_);
    }
    public LineCell(FormattedCell parent_, int boundX_, int startsAtOffset_, CellPlacement placement_)
    {
        super(parent_, boundX_, startsAtOffset_, placement_);
    }
}
