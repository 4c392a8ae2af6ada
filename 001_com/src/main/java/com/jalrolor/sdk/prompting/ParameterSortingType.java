/*
 * Closed set of sort orders, each a shared instance made by a private constructor and carrying an
 * int code from 0 to 6. The alphabetical names are aliases: they reuse the ascending and
 * descending instances and codes 1 and 2, so they are the same objects. fromInt, fromString and
 * toString convert between codes, instances and fixed names.
 */
package com.jalrolor.sdk.prompting;

public final class ParameterSortingType
{
  public static final int _noSort = 0;
  public static final ParameterSortingType noSort = new ParameterSortingType(0);
  public static final int _ascending = 1;
  public static final ParameterSortingType ascending = new ParameterSortingType(1);
  public static final int _descending = 2;
  public static final ParameterSortingType descending = new ParameterSortingType(2);
  /**
   * Here alphabeticalAscending == ascending holds, so code 1 and the name "Ascending" stand for
   * both.
   */
  public static final int _alphabeticalAscending = 1;
  public static final ParameterSortingType alphabeticalAscending = ascending;
  public static final int _alphabeticalDescending = 2;
  public static final ParameterSortingType alphabeticalDescending = descending;
  public static final int _numericalAscending = 3;
  public static final ParameterSortingType numericalAscending = new ParameterSortingType(3);
  public static final int _numericalDescending = 4;
  public static final ParameterSortingType numericalDescending = new ParameterSortingType(4);
  public static final int _dateTimeAscending = 5;
  public static final ParameterSortingType dateTimeAscending = new ParameterSortingType(5);
  public static final int _dateTimeDescending = 6;
  public static final ParameterSortingType dateTimeDescending = new ParameterSortingType(6);
  private final int code;
 
  private ParameterSortingType(int value)
  {
    this.code = value;
  }
 
  public int value()
  {
    return this.code;
  }
 
  /**
   * Each code maps to one instance; code 1, for example, returns ascending, which is also
   * alphabeticalAscending. Codes outside 0 to 6 throw IndexOutOfBoundsException.
   */
  public static ParameterSortingType fromInt(int value)
    throws IndexOutOfBoundsException
  {
    switch (value)
    {
    case 0:
      return noSort;
    case 1:
      return ascending;
    case 2:
      return descending;
    case 3:
      return numericalAscending;
    case 4:
      return numericalDescending;
    case 5:
      return dateTimeAscending;
    case 6:
      return dateTimeDescending;
    }
    throw new IndexOutOfBoundsException();
  }
 
  /**
   * Accepts exact, case-sensitive names only, with no "AlphabeticalAscending" spelling, so an
   * alias is reached through "Ascending" or "Descending". Unknown text throws
   * IndexOutOfBoundsException and null throws NullPointerException.
   */
  public static ParameterSortingType fromString(String value)
  {
    if (value.equals("NoSort"))
      return noSort;
    if (value.equals("Ascending"))
      return ascending;
    if (value.equals("Descending"))
      return descending;
    if (value.equals("NumericalAscending"))
      return numericalAscending;
    if (value.equals("NumericalDescending"))
      return numericalDescending;
    if (value.equals("DateTimeAscending"))
      return dateTimeAscending;
    if (value.equals("DateTimeDescending"))
      return dateTimeDescending;
    throw new IndexOutOfBoundsException();
  }
 
  /**
   * Returns the names that fromString accepts, so toString followed by fromString gives back the
   * same instance; an alias prints as "Ascending" or "Descending".
   */
  public String toString()
  {
    switch (this.code)
    {
    case 0:
      return "NoSort";
    case 1:
      return "Ascending";
    case 2:
      return "Descending";
    case 3:
      return "NumericalAscending";
    case 4:
      return "NumericalDescending";
    case 5:
      return "DateTimeAscending";
    case 6:
      return "DateTimeDescending";
    }
    return null;
  }
}
