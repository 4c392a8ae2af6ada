/*
 * Type-safe enumeration of the two line spacing modes, multipleSpacing (code 0) and exactSpacing
 * (code 1), convertible to and from their int codes and the names "Multiple" and "Exact" that
 * IndentAndSpacingFormat.readElement passes in.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class LineSpacingType
{
  public static final int _multipleSpacing = 0;
  public static final int _exactSpacing = 1;
  private int code = 0;
  public static final LineSpacingType multipleSpacing = new LineSpacingType(0);
  public static final LineSpacingType exactSpacing = new LineSpacingType(1);
  
  private LineSpacingType(int _code)
  {
    this.code = _code;
  }
  
  public static final LineSpacingType from_int(int value)
  {
    switch (value)
    {
    case 0: 
      return multipleSpacing;
    case 1: 
      return exactSpacing;
    }
    // Any code other than 0 or 1 throws.
    throw new IndexOutOfBoundsException();
  }
  
  public static final LineSpacingType from_string(String value)
  {
    // Matching is exact and case-sensitive, so "multiple" throws IndexOutOfBoundsException, and a
    // null value throws NullPointerException here.
    if (value.equals("Multiple")) {
      return multipleSpacing;
    }
    if (value.equals("Exact")) {
      return exactSpacing;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (this.code)
    {
    case 0: 
      return "Multiple";
    case 1: 
      return "Exact";
    }
    // Not reached, since only codes 0 and 1 are ever constructed.
    return null;
  }
  
  public int value()
  {
    return this.code;
  }
}
