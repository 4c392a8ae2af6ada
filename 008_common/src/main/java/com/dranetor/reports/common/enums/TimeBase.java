/*
 * Two clock formats, mod12 at 0 and mod24 at 1, with fromInt, isValidValue, value() and toString
 * converting between code, instance and label.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class TimeBase
{
  public static final int _mod12 = 0;
  public static final int _mod24 = 1;
  
  public static final TimeBase mod12 = new TimeBase(0);
  public static final TimeBase mod24 = new TimeBase(1);
  
  private final int value;
  
  private TimeBase(int code)
  {
    this.value = code;
  }
  
  /**
   * isValidValue accepts the same two codes, so checking it first keeps fromInt from reaching the
   * assertion and the unshared fallback instance.
   */
  public static TimeBase fromInt(int code)
  {
    switch (code) {
    case 0:  return mod12;
    case 1:  return mod24;
    }
    Assert.assertTrue(false);
    return new TimeBase(code);
  }
  
  public static boolean isValidValue(int code)
  {
    switch (code)
    {
    case 0: 
    case 1: 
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
    // The labels are "12Hour" and "24Hour", not the constant names mod12 and mod24.
    case 0:  return "12Hour";
    case 1:  return "24Hour";
    }
    // Only an instance that fromInt built for an unknown code reaches this line; it returns an
    // empty string.
    Assert.assertTrue(false);
    return "";
  }
}
