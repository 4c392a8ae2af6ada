/*
 * A read-only view of decoration: foreground and background colours, a line style for each of the
 * four edges, one line width and a fill style.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.FillStyle;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

public abstract interface IAdornments
{
  public abstract Color getForegroundColour();
  
  public abstract Color getBackgroundColour();
  
  public abstract LineStyle getTopLineStyle();
  
  public abstract LineStyle getBottomLineStyle();
  
  public abstract LineStyle getRightLineStyle();
  
  public abstract LineStyle getLeftLineStyle();
  
  public abstract int getLineWidth();
  
  public abstract FillStyle getFillStyle();
}
