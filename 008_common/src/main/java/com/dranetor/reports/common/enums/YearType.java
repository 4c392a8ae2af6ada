/*
 * Three year forms, codes 0 to 2 for shortYear, longYear and noYear, held as shared instances with
 * int twins for switch labels. fromInt, isValidValue, value() and toString convert between code,
 * instance and name.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class YearType
{
  public static final int _shortYear = 0;
  public static final int _longYear = 1;
  public static final int _noYear = 2;
  
  public static final YearType shortYear = new YearType(0);
  public static final YearType longYear = new YearType(1);
  public static final YearType noYear = new YearType(2);
  private final int value;
  
  private YearType(int value)
  {
    this.value = value;
  }
  
  /**
   * A known code gives its shared instance, so identity comparison works. Any other code reaches
   * Assert.assertTrue(false) and returns a fresh instance.
   */
  public static YearType fromInt(int value)
  {
    switch (value) {
    case 0:  return shortYear;
    case 1:  return longYear;
    case 2:  return noYear;
    }
    Assert.assertTrue(false);
    return new YearType(value);
  }
  
  /**
   * Accepts the same set as fromInt's cases, so it can screen stored codes before conversion.
   */
  public static boolean isValidValue(int value)
  {
    switch (value)
    {
    case 0: 
    case 1: 
    case 2: 
      return true;
    }
    return false;
  }
  
  public int value()
  {
    return this.value;
  }
  
  public String toString()
  {
    switch (this.value) {
    case 0:  return "shortYear";
    case 1:  return "longYear";
    case 2:  return "noYear";
    }
    Assert.assertTrue(false);
    return "";
  }
}
