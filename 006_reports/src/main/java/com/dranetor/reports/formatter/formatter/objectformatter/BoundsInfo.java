/*
 * Immutable holder of an object's left, top, width, height and a flag.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

public final class BoundsInfo
{
  public final int left;
  public final int top;
  public final int width;
  public final int height;
  public final boolean enabled;

  /**
   * The argument order puts the flag between width and height.
   */
  public BoundsInfo(final int left, final int top, final int width, final boolean widthEnabled,
      final int height)
  {
    this.left = left;
    this.top = top;
    this.width = width;
    this.enabled = widthEnabled;
    this.height = height;
  }

}
