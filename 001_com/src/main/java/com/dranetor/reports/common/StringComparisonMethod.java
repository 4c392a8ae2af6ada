/*
 * Typed enumeration of case-sensitive and case-insensitive comparison, each holding an int code.
 * fromInt maps codes 0 and 1 to the two shared instances, and toString renders their names.
 */
package com.dranetor.reports.common;

public final class StringComparisonMethod
{
  //constants
  public static final int _caseSensitive = 0;
  public static final int _caseInsensitive = 1;

  //public fields
  public static final StringComparisonMethod caseSensitive = new StringComparisonMethod(_caseSensitive);
  public static final StringComparisonMethod caseInsensitive = new StringComparisonMethod(_caseInsensitive);

  private final int value;

  private StringComparisonMethod(int value)
  {
    this.value = value;
  }

  static public StringComparisonMethod fromInt(int i){
    switch(i) {
      case _caseSensitive:       
        return caseSensitive;
      case _caseInsensitive:     
        return caseInsensitive;
      // Unknown codes fail the assertion only when assertions are enabled; otherwise a new
      // instance carrying that code is returned, and its toString gives "?".
      default:
        assert false;
        return new StringComparisonMethod(i);
    }
  }

  public int value()
  {
    return value;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    switch (value) {
      case _caseSensitive: return "caseSensitive";
      case _caseInsensitive: return "caseInsensitive";
      default: return "?";
    }
  }

}
