package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import java.awt.Color;

/**
 * Formats a colour as the value of a shape colour property: the COLORREF number
 * red + 256 * green + 65536 * blue, in decimal.
 */
final class RTFColorFormatter
{
  private RTFColorFormatter()
  {
  }

  static String format(Color color)
  {
    return Integer.toString(color.getRed() | (color.getGreen() << 8) | (color.getBlue() << 16));
  }
}
