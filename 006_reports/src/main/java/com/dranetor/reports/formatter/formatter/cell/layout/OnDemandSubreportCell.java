/*
 * Marks a Cell as an on-demand subreport object for the cell model. Both constructors forward the
 * parent, boundX_ and startsAtOffset_ unchanged, and the second also forwards an explicit
 * placement.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMOnDemandSubreportObject;

public class OnDemandSubreportCell extends Cell implements ICMOnDemandSubreportObject
{
    public OnDemandSubreportCell(FormattedCell parent_, int boundX_, int startsAtOffset_)
    {
        super(parent_, boundX_, startsAtOffset_);
    }
    public OnDemandSubreportCell(FormattedCell parent_, int boundX_, int startsAtOffset_, CellPlacement placement_)
    {
        super(parent_, boundX_, startsAtOffset_, placement_);
    }
}
