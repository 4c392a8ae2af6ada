/*
 * Fixed set of three range bound kinds, each a single shared instance whose code equals the
 * matching _ constant, so instances can be compared by identity. from_int and from_string map
 * codes, and the names toString gives, back to those instances and throw IndexOutOfBoundsException
 * for anything else.
 */
package com.jalrolor.sdk.occa.report.data;

public final class RangeValueBoundType
{
  public static final int _noBound = 0;
  public static final int _exclusive = 1;
  public static final int _inclusive = 2;
  public static final RangeValueBoundType noBound = new RangeValueBoundType(0);
  public static final RangeValueBoundType exclusive = new RangeValueBoundType(1);
  public static final RangeValueBoundType inclusive = new RangeValueBoundType(2);
  
  public static final RangeValueBoundType from_int(int value)
  {
    switch (value)
    {
    case 0: 
      return noBound;
    case 1: 
      return exclusive;
    case 2: 
      return inclusive;
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Matching is exact and case-sensitive; a null value throws NullPointerException.
   */
  public static final RangeValueBoundType from_string(String value)
  {
    if (value.equals("Unbounded")) {
      return noBound;
    }
    if (value.equals("Exclusive")) {
      return exclusive;
    }
    if (value.equals("Inclusive")) {
      return inclusive;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (this.code)
    {
    case 0: 
      return "Unbounded";
    case 1: 
      return "Exclusive";
    case 2: 
      return "Inclusive";
    }
    return null;
  }
  
  public int value()
  {
    return this.code;
  }
  
  private int code = 0;
  
  private RangeValueBoundType(int value)
  {
    this.code = value;
  }
}
