/*
 * An interface for objects that expose a name, a bounds rectangle, a chart format and visibility.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Rectangle;

public interface SectionHolder
{
  public abstract String getName();

  public abstract Rectangle getBounds();

  public abstract ChartFormat getFormat();

  public abstract boolean isVisible();
}
