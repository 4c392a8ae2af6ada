/*
 * Pairs each fill style with a fixed integer code from 0 to 9; fromInt maps a code back to its
 * constant through EnumHelper.
 */
package com.dranetor.reports.common.enums;

public enum FillStyle implements EnumValueProvider
{
  nullFill(0),
  solid(1),
  horizontal(2),
  vertical(3),
  cross(4),
  bDiagonal(5),
  fDiagonal(6),
  diagCross(7),
  pattern(8),
  firstInvalidFillStyle(9);
  
  private FillStyle(int _value)
  {
    value = _value;
  }
  
  /**
   * Reverse lookup from an integer code to its constant, the inverse of intValue.
   */
  public static FillStyle fromInt(int value) { return EnumHelper.getValue(FillStyle.class, value); }
  public int intValue() { return value; }
  private final int value;
}
