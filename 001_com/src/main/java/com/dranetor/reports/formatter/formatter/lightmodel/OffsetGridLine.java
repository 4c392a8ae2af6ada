/*
 * Presents a FormattedGridLine moved by a fixed offset: start and end points are shifted
 * component-wise, while style and colour pass straight through.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridLine;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

class OffsetGridLine implements IFCMGridLine
{
  TwipPoint offset;
  private FormattedGridLine gridLine;

  public OffsetGridLine(FormattedGridLine line, TwipPoint offset)
  {
    this.gridLine = line;
    this.offset = offset;
  }

  public LineStyle getLineStyle()
  {
    return this.gridLine.getLineStyle();
  }

  public Color getColour()
  {
    return this.gridLine.getColor();

  }

  public TwipPoint getStartPoint()
  {
    // A new point is built on each call, so the wrapped line is never changed; a start of (100,50)
    // with offset (10,20) gives (110,70).
    return new TwipPoint(this.gridLine.getStart().x + this.offset.x, this.gridLine.getStart().y + this.offset.y);
  }

  public TwipPoint getEndPoint()
  {
    return new TwipPoint(this.gridLine.getEnd().x + this.offset.x, this.gridLine.getEnd().y + this.offset.y);
  }

  public int getLineWidth()
  {
    // Width is the smaller extent of the unshifted line: from (0,0) to (500,20) gives 20; equal
    // extents return the x extent.
    if (this.gridLine.getEnd().x - this.gridLine.getStart().x > this.gridLine.getEnd().y - this.gridLine.getStart().y)
    {
      return this.gridLine.getEnd().y - this.gridLine.getStart().y;
    }
    else
    {
      return this.gridLine.getEnd().x - this.gridLine.getStart().x;
    }
  }
}
