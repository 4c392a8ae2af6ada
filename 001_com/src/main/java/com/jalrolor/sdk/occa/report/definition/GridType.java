/*
 * Maps four grid-line settings between int codes, display names and four shared instances.
 * from_int and from_string both return those same objects, so callers can compare results with ==.
 * toString and value give back the name or code that the two lookups accept.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class GridType {

  public static final int _none = 0;
  public static final int _minor = 1;
  public static final int _major = 2;
  public static final int _both = 3;
  public static final GridType none = new GridType(_none);
  public static final GridType minor = new GridType(_minor);
  public static final GridType major = new GridType(_major);
  public static final GridType both = new GridType(_both);

  private int code = _none;
  private GridType(int code)
  {
    this.code = code;
  }

  /**
   * Codes outside 0 to 3, such as 4, throw IllegalArgumentException, unlike from_string.
   */
  public static final GridType from_int(int code) {
    switch (code) {
      case _none: return none;
      case _minor: return minor;
      case _major: return major;
      case _both: return both;
      default: throw new IllegalArgumentException();
    }
  }


  /**
   * Matching is exact and case-sensitive, so "minor" throws; a null argument throws
   * NullPointerException.
   */
  public static final GridType from_string(String s) {
    if (s.equals("None")) return none;
    else if (s.equals("Minor")) return minor;
    else if (s.equals("Major")) return major;
    else if (s.equals("Both")) return both;
    else throw new IndexOutOfBoundsException();
  }


  public String toString() {
    switch (code) {
      case _none:
        return "None";
      case _minor:
        return "Minor";
      case _major:
        return "Major";
      case _both:
        return "Both";
    }

    return null;
  }

  public int value() {
    return code;
  }

}
