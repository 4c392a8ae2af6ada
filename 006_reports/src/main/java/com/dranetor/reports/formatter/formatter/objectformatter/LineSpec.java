/*
 * Carries the position, length, spacing, direction and style of one border line for the static
 * drawing helpers in AbstractFormatObject.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.LineStyle;

class LineSpec
{
  com.dranetor.reports.common.TwipPoint area;
  final int length;
  final LineStyle lineStyle;
  final int offset;
  final int span;

  // true for horizontal lines, false for vertical
  final boolean horizontal;

  LineSpec(com.dranetor.reports.common.TwipPoint area, int length, int spaceBefore, int spaceAfter, boolean horizontal, LineStyle lineStyle)
  {
    this.area = area;
    this.length = length;
    // offset is the spacing before the start and span the spacing after the end, matching
    // drawLine's parameters.
    this.offset = spaceBefore;
    this.span = spaceAfter;
    this.horizontal = horizontal;
    this.lineStyle = lineStyle;
  }

  LineSpec(com.dranetor.reports.common.TwipPoint area, int length, int spaceBefore, int spaceAfter, LineStyle lineStyle)
  {
    // Without a direction argument the line is horizontal.
    this(area, length, spaceBefore, spaceAfter, true, lineStyle);
  }

  int getWeight()
  {
    return this.lineStyle.getWeight();
  }

}
