/*
 * Holds the three hour display formats as shared instances and converts among their int codes (0
 * to 2), their names and the instances. Since the constructor is private, these three objects are
 * the only values, and from_int, from_string and toString round-trip among them.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class HourFormat {

  public static final int _numericHour = 0;
  public static final int _noLeadingZeroNumericHour = 1;
  public static final int _noHour = 2;

  public static final HourFormat numericHour = new HourFormat(_numericHour);
  public static final HourFormat noLeadingZeroNumericHour = new HourFormat(_noLeadingZeroNumericHour);
  public static final HourFormat noHour = new HourFormat(_noHour);

  private int code = _numericHour;

  private HourFormat(int code)
  {
    this.code = code;
  }

  /**
   * Any code outside 0 to 2, such as -1 or 3, throws IndexOutOfBoundsException.
   */
  public static final HourFormat from_int(int code) {
    switch (code) {
      case _numericHour: return numericHour;
      case _noLeadingZeroNumericHour: return noLeadingZeroNumericHour;
      case _noHour: return noHour;
      default: throw new IndexOutOfBoundsException();
    }
  }


  /**
   * Names must match toString output exactly, including case; null input throws
   * NullPointerException.
   */
  public static final HourFormat from_string(String s) {
    if (s.equals("NumericHour")) return numericHour;
    else if (s.equals("NoLeadingZeroNumericHour")) return noLeadingZeroNumericHour;
    else if (s.equals("NoHour")) return noHour;
    else throw new IndexOutOfBoundsException();
  }


  public String toString() {
    switch (code) {
      case _numericHour:
        return "NumericHour";
      case _noLeadingZeroNumericHour:
        return "NoLeadingZeroNumericHour";
      case _noHour:
        return "NoHour";
      default:
        break;
    }
    return null;
  }

  public int value() {
    return code;
  }

}
