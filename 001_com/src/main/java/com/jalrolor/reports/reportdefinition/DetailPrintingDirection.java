/*
 * Type-safe enumeration of the two orders in which details print, each tied to an int code that
 * getValue returns and fromValue maps back to the shared constant. An unknown code trips an
 * assertion; if execution goes on, fromValue returns a new instance carrying that code, which
 * toString shows as "???".
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * The direction in which details are printed.
 * 
 * 
 */
public final class DetailPrintingDirection
{
  public static final int ACROSS_THEN_DOWN_CODE = 0;
  public static final int DOWN_THEN_ACROSS_CODE = 1;

  public static final DetailPrintingDirection ACROSS_THEN_DOWN
    = new DetailPrintingDirection(ACROSS_THEN_DOWN_CODE);
  public static final DetailPrintingDirection DOWN_THEN_ACROSS
    = new DetailPrintingDirection(DOWN_THEN_ACROSS_CODE);

  /**
   * Private, so the only instances are the two constants and those fromValue builds for unknown
   * codes.
   */
  private DetailPrintingDirection(int value)
  {
    this.value = value;
  }

  public static final DetailPrintingDirection fromValue(int value)
  {
    switch (value)
    {
      case ACROSS_THEN_DOWN_CODE:
        return ACROSS_THEN_DOWN;
      case DOWN_THEN_ACROSS_CODE:
        return DOWN_THEN_ACROSS;
      default:
        CrystalAssert.assertTrue(false);
        return new DetailPrintingDirection(value);
    }
  }

  public int getValue()
  {
    return value;
  }

  @Override
  public String toString()
  {
    switch (this.getValue())
    {
      case ACROSS_THEN_DOWN_CODE:
        return "acrossThenDown";
      case DOWN_THEN_ACROSS_CODE:
        return "downThenAcross";
      default:
        return "???";
    }
  }


  private int value = ACROSS_THEN_DOWN_CODE;
}
