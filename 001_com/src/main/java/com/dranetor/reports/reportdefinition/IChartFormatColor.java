/*
 * Looks up a colour by index. The flag tells whether the lookup is for a format condition.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;

public abstract interface IChartFormatColor
{
  public abstract Color getColor(int index, boolean isFormatCondition);
}
