/*
 * Value object holding fill and outline flags plus a color. The constructor sets all three, there
 * are no setters, and a null color is kept as given.
 */
package com.dranetor.threedg.pfj.event;

import java.awt.Color;

public class ChartStyle
{
  protected boolean filled;
  protected boolean outlined;
  protected Color color;
  
  public ChartStyle(boolean filled, boolean outlined, Color color)
  {
    this.filled = filled;
    this.outlined = outlined;
    this.color = color;
  }
  
  public boolean getFilled()
  {
    return this.filled;
  }
  
  public boolean getOutlined()
  {
    return this.outlined;
  }
  
  public Color getColor()
  {
    return this.color;
  }
}
