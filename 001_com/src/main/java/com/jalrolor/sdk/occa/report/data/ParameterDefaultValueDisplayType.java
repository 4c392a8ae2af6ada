/*
 * Two-value enumeration built as a final class with a private constructor and two shared
 * instances. Each instance maps to an int code, 0 or 1, and to a name. from_int and from_string
 * return those same instances, so values can be compared with ==.
 */
package com.jalrolor.sdk.occa.report.data;

public final class ParameterDefaultValueDisplayType {
  public static final int _displayDescriptionOnly = 0;
  public static final int _displayDescriptionAndValue = 1;
  public static final ParameterDefaultValueDisplayType displayDescriptionOnly = new ParameterDefaultValueDisplayType(0);
  public static final ParameterDefaultValueDisplayType displayDescriptionAndValue = new ParameterDefaultValueDisplayType(1);
  private int intValue;

  private ParameterDefaultValueDisplayType(int i) {
    this.intValue = i;
  }

  /**
   * Code 0 or 1 gives the shared instance; any other code, such as 2 or -1, throws
   * IndexOutOfBoundsException.
   */
  public static final ParameterDefaultValueDisplayType from_int(int i) {
    switch (i) {
      case 0:
        return displayDescriptionOnly;
      case 1:
        return displayDescriptionAndValue;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Matches the exact names toString produces, with case counting, so "descriptiononly" throws
   * IndexOutOfBoundsException and a null s throws NullPointerException.
   */
  public static final ParameterDefaultValueDisplayType from_string(String s) {
    if (s.equals("DescriptionOnly")) {
      return displayDescriptionOnly;
    } else if (s.equals("DescriptionAndValue")) {
      return displayDescriptionAndValue;
    } else {
      throw new IndexOutOfBoundsException();
    }
  }

  public String toString() {
    switch (this.intValue) {
      case 0:
        return "DescriptionOnly";
      case 1:
        return "DescriptionAndValue";
      default:
        return null;
    }
  }

  public int value() {
    return this.intValue;
  }
}
