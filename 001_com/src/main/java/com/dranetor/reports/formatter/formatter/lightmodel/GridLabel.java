/*
 * Exposes a cross-tab label cell, placed at the label's own position shifted by the given
 * location, with span, margin and flag values read straight from the wrapped label.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectLabel;

import java.awt.Color;

class GridLabel
  extends ObjectContentsBase
  implements IFCMGridLabel
{
  private final FormattedGridObjectLabel gridLabel;
  
  public GridLabel(FormattedGridObjectLabel gridLabelObject, TwipPoint location, ILoggerService logger)
  {
    super(gridLabelObject, new TwipPoint(gridLabelObject.getPosition().x + location.x, gridLabelObject.getPosition().y + location.y), logger);
    gridLabel = gridLabelObject;
  }
  
  @Override
  public Color getBackgroundColour()
  {
    return gridLabel.getBackground();
  }
  
  public int getStartColumnN()
  {
    return gridLabel.getStartY();
  }
  
  public int getStartRowN()
  {
    return gridLabel.getStartX();
  }
  
  public int getRowSpan()
  {
    // Start and end indices are inclusive, so a label from 2 to 4 spans 4 - 2 + 1 = 3, and a label
    // whose start equals its end spans 1.
    return gridLabel.getEndX() - gridLabel.getStartX() + 1;
  }
  
  public int getColumnSpan()
  {
    return gridLabel.getEndY() - gridLabel.getStartY() + 1;
  }
  
  public boolean isSummaryLabel()
  {
    // Summary status is read from the label's base flag rather than from a separate summary
    // property.
    return gridLabel.isBaseFlagSet();
  }
  
  public boolean isRowLabel()
  {
    return gridLabel.isRowLabel();
  }
  
  public int getLeftHorizontalGap()
  {
    return gridLabel.getLeftMargin();
  }
  
  public int getRightHorizontalGap()
  {
    return gridLabel.getRightMargin();
  }
}
