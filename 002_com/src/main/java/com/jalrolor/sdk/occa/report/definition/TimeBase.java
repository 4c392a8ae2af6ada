/*
 * Two clock conventions, 12-hour and 24-hour, as shared instances with int codes 0 and 1 and the
 * names "12Hour" and "24Hour", which from_int, from_string and toString convert between.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class TimeBase
{
  public static final int _12Hour = 0;
  public static final int _24Hour = 1;
  public static final TimeBase TwelveHour = new TimeBase(0);
  public static final TimeBase TwentyFourHour = new TimeBase(1);
  private int _value = 0;
  
  private TimeBase(int value)
  {
    _value = value;
  }
  
  public static final TimeBase from_int(int value)
  {
    switch (value)
    {
    case 0: 
      return TwelveHour;
    case 1: 
      return TwentyFourHour;
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Unknown names throw IndexOutOfBoundsException, as unknown codes do in from_int.
   */
  public static final TimeBase from_string(String name)
  {
    if (name.equals("12Hour")) {
      return TwelveHour;
    }
    if (name.equals("24Hour")) {
      return TwentyFourHour;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (_value)
    {
    case 0: 
      return "12Hour";
    case 1: 
      return "24Hour";
    }
    return null;
  }
  
  public int value()
  {
    return _value;
  }
}
