/*
 * Type-safe enumeration of border line styles with seven shared instances, codes 0 through 6,
 * convertible to and from their int codes and their names. Instances are created only here, so
 * styles can be compared by reference, as LineObject.getLineStyle does with noLine.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class LineStyle
{
  public static final int SINGLINE_BREADTH = 20;
  public static final int DOUBLELINE_BREADTH = 60;
  public static final int _noLine = 0;
  public static final int _single = 1;
  public static final int _double = 2;
  public static final int _dashed = 3;
  public static final int _dotted = 4;
  public static final int _invalid = 5;
  public static final int _blank = 6;
  public static final LineStyle noLine = new LineStyle(0);
  public static final LineStyle singleLine = new LineStyle(1);
  public static final LineStyle doubleLine = new LineStyle(2);
  public static final LineStyle dashedLine = new LineStyle(3);
  public static final LineStyle dottedLine = new LineStyle(4);
  /**
   * invalid is an ordinary instance returned by from_int(5) and from_string("Invalid"), not an
   * error signal; only codes and names outside the seven throw.
   */
  public static final LineStyle invalid = new LineStyle(5);
  public static final LineStyle blank = new LineStyle(6);
  private int code = 0;
  
  private LineStyle(int _code)
  {
    this.code = _code;
  }
  
  public static final LineStyle from_int(int value)
  {
    switch (value)
    {
    case 0: 
      return noLine;
    case 1: 
      return singleLine;
    case 2: 
      return doubleLine;
    case 3: 
      return dashedLine;
    case 4: 
      return dottedLine;
    case 5: 
      return invalid;
    case 6: 
      return blank;
    }
    // Codes below 0 or above 6 throw.
    throw new IndexOutOfBoundsException();
  }
  
  public static final LineStyle from_string(String value)
  {
    // Names are matched exactly and case-sensitively, so "single" throws
    // IndexOutOfBoundsException; a null value throws NullPointerException at this first
    // comparison.
    if (value.equals("NoLine")) {
      return noLine;
    }
    if (value.equals("Single")) {
      return singleLine;
    }
    if (value.equals("Double")) {
      return doubleLine;
    }
    if (value.equals("Dashed")) {
      return dashedLine;
    }
    if (value.equals("Dotted")) {
      return dottedLine;
    }
    if (value.equals("Invalid")) {
      return invalid;
    }
    if (value.equals("Blank")) {
      return blank;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (this.code)
    {
    case 0: 
      return "NoLine";
    case 1: 
      return "Single";
    case 2: 
      return "Double";
    case 3: 
      return "Dashed";
    case 4: 
      return "Dotted";
    case 5: 
      return "Invalid";
    case 6: 
      return "Blank";
    }
    // Not reached, because the constructor is private and only codes 0 through 6 are ever
    // constructed.
    return null;
  }
  
  public int value()
  {
    return this.code;
  }
}
