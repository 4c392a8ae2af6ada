/*
 * Wraps three codes, 0 to 2, named for using the Windows long date, using the Windows short date,
 * or using neither, as shared instances with int twins. fromInt and isValidValue accept the same
 * three codes, value() returns the code, and toString returns the constant's name.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class WindowsDefaultType
{
  public static final int _useWindowsLongDate = 0;
  public static final int _useWindowsShortDate = 1;
  public static final int _notUsingWindowsDefaults = 2;
  
  public static final WindowsDefaultType useWindowsLongDate = new WindowsDefaultType(0);
  public static final WindowsDefaultType useWindowsShortDate = new WindowsDefaultType(1);
  public static final WindowsDefaultType notUsingWindowsDefaults = new WindowsDefaultType(2);
  
  private final int value;
  
  private WindowsDefaultType(int value)
  {
    this.value = value;
  }
  
  /**
   * fromInt(1) returns useWindowsShortDate. A code such as -1 calls Assert.assertTrue(false) and
   * returns a new instance, so == against all three constants fails for it.
   */
  public static WindowsDefaultType fromInt(int value)
  {
    switch (value) {
    case 0:  return useWindowsLongDate;
    case 1:  return useWindowsShortDate;
    case 2:  return notUsingWindowsDefaults;
    }
    Assert.assertTrue(false);
    return new WindowsDefaultType(value);
  }
  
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
    case 0:  return "useWindowsLongDate";
    case 1:  return "useWindowsShortDate";
    case 2:  return "notUsingWindowsDefaults";
    }
    // Unknown codes come only from fromInt's fallback; here they make another assertion call and
    // give an empty string.
    Assert.assertTrue(false);
    return "";
  }
}
