/*
 * Eight line weights held as shared instances. The toString labels read the value at 20 per point,
 * so 30 is 1.5 pt, 70 is 3.5 pt and 0 is labelled Hairline. fromInt turns a stored number into its
 * instance and value() returns the number.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class LineWeight
{
  public static final int _hairline = 0;
  public static final int _pt05 = 10;
  public static final int _pt1 = 20;
  public static final int _pt15 = 30;
  public static final int _pt2 = 40;
  public static final int _pt25 = 50;
  public static final int _pt3 = 60;
  public static final int _pt35 = 70;
  
  public static LineWeight hairline = new LineWeight(0);
  public static LineWeight pt05 = new LineWeight(10);
  public static LineWeight pt1 = new LineWeight(20);
  public static LineWeight pt15 = new LineWeight(30);
  public static LineWeight pt2 = new LineWeight(40);
  public static LineWeight pt25 = new LineWeight(50);
  public static LineWeight pt3 = new LineWeight(60);
  public static LineWeight pt35 = new LineWeight(70);
  
  private final int value;
  
  /**
   * Only the eight multiples of 10 from 0 to 70 map to shared instances. An input such as 15
   * triggers Assert.assertTrue(false) and yields a new instance whose toString is "?".
   */
  public static LineWeight fromInt(int value)
  {
    switch (value) {
    case 0:  return hairline;
    case 10:  return pt05;
    case 20:  return pt1;
    case 30:  return pt15;
    case 40:  return pt2;
    case 50:  return pt25;
    case 60:  return pt3;
    case 70:  return pt35;
    }
    Assert.assertTrue(false);
    return new LineWeight(value);
  }
  
  private LineWeight(int value)
  {
    this.value = value;
  }
  
  public int value()
  {
    return this.value;
  }
  
  public String toString()
  {
    // Each label is value / 20 points; for example, 50 / 20 gives "2.5 pt".
    switch (this.value) {
    case 0:  return "Hairline";
    case 10:  return "0.5 pt";
    case 20:  return "1 pt";
    case 30:  return "1.5 pt";
    case 40:  return "2 pt";
    case 50:  return "2.5 pt";
    case 60:  return "3 pt";
    case 70:  return "3.5 pt";
    }
    return "?";
  }
}
