/*
 * Defines the 12-hour and 24-hour time bases as two fixed shared instances. from_int and
 * from_string map a code or a name such as "24Hour" back to the same instance, and value and
 * toString return the code and the name.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * Defines the different types of time base format available in Report Definition.
 */
public final class TimeBase {

  /**
   * The codes are positions: TwentyFourHour carries code 1, not 24.
   */
  public static final int _12Hour                 = 0;
  public static final int _24Hour                 = 1;

  public static final TimeBase TwelveHour            = new TimeBase(_12Hour);
  public static final TimeBase TwentyFourHour        = new TimeBase(_24Hour);

  private int code = 0;

  private TimeBase(int _code) {
    code = _code;
  }


  public static final TimeBase from_int(int value) {
    switch(value){
    case _12Hour:           return TwelveHour;
    case _24Hour:           return TwentyFourHour;
    default:
      // Any code outside 0 and 1 throws IndexOutOfBoundsException.
      throw new java.lang.IndexOutOfBoundsException();
    }
  }

  public static final TimeBase from_string(String value) {
    if(value.equals("12Hour"))               return TwelveHour;
    else if(value.equals("24Hour"))            return TwentyFourHour;
    else
      throw new java.lang.IndexOutOfBoundsException();
  }

  /**
   * The names returned here are the ones from_string accepts, so toString then from_string gives
   * back the same instance.
   */
  public String toString() {
    switch(code){
    case _12Hour:           return "12Hour";
    case _24Hour:           return "24Hour";
    default:
      return null;
    }
  }

  public int value() {
    return code;
  }

}
